/*
 * Checks that ApiUtils.processFreightPriceRequestData turns a Freight screen's locations and a
 * list of containers into one price request. The first location becomes the origin and the second
 * the destination with its recipient. Each container becomes one row under
 * containers.container_details, carrying its own destination. The Freight activity is created but
 * not set up, so its locations list is filled by hand before the call.
 */
package com.cysavio.utilities

import com.cysavio.model.ContainerItem
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.view.activities.Freight
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.Place
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreightPriceRequestDataTest {
    @Test
    fun containersBecomeTheFreightOrderDetailsAndThePathCarriesTheRecipient() {
        val freight = Robolectric.buildActivity(Freight::class.java).get()
        // The Place's name, coordinates and address reappear as the row's name, "lat,lng"
        // coordinates and more.Address.
        val port = Place("p1", "Mombasa Port", LatLng(-4.04, 39.66), "Kilindini")
        val depot = ManualLocationItem("Athi River Depot", LatLng(-1.45, 36.98), "KE")
        freight.locations.add(LocationItem(port, 0, ""))
        // Only this location is given a recipient name and phone, so only its path entry carries
        // recipient_name.
        freight.locations.add(LocationItem(depot, "Otieno", "+254711000111", 1, ""))
        val containers = arrayListOf(
            ContainerItem("MSCU1", LocationItem(port, 2, ""), "12.5", "20", "Acme"),
            ContainerItem("MSCU2", LocationItem(depot, 2, ""), "30", "40", "Beta"))

        // Null and 7 go in as the last two arguments; the 7 comes back as product_category_id.
        val item = ApiUtils.processFreightPriceRequestData(containers, freight, null, 7)

        assertEquals(25, item.vendorType)
        assertEquals("-4.04,39.66" to "Mombasa Port", item.from to item.fromName)
        assertEquals("-1.45,36.98" to "Athi River Depot", item.to to item.toName)
        assertEquals("Otieno" to "+254711000111", item.recepientName to item.recepientPhone)
        val details = item.freightOrderDetails!!
        assertEquals(7, details.getInt("product_category_id"))
        val rows = details.getJSONObject("containers").getJSONArray("container_details")
        assertEquals(2, rows.length())
        val first = rows.getJSONObject(0)
        assertEquals("MSCU1", first.getString("container_number"))
        // The size "20" must come out as an Integer and the weight "12.5" as a double, so the
        // strings are converted to numbers, not copied.
        assertEquals(20, first.get("container_size_feet"))
        assertEquals(12.5, first.getDouble("container_weight_tonnes"), 0.0)
        assertEquals("Acme", first.getString("consignee"))
        assertEquals("Mombasa Port", first.getJSONObject("container_destination").getString("name"))
        assertEquals("-4.04,39.66", first.getJSONObject("container_destination").getString("coordinates"))
        assertEquals("Kilindini", first.getJSONObject("container_destination").getJSONObject("more").getString("Address"))
        assertEquals("-1.45,36.98", rows.getJSONObject(1).getJSONObject("container_destination").getString("coordinates"))
        // The path repeats the two locations in order; the origin entry has no recipient_name key
        // at all, not an empty one.
        val path = item.path!!.getJSONArray("path")
        assertEquals(false, path.getJSONObject(0).has("recipient_name"))
        assertEquals("Otieno", path.getJSONObject(1).getString("recipient_name"))
        assertEquals("Athi River Depot", path.getJSONObject(1).getString("name"))
    }
}
