/*
 * Builds order request bodies from a MainActivity holding two chosen stops, a pickup from a Places
 * result and a drop-off from a saved location, and checks the fields ApiUtils derives. The
 * price-request test covers coordinates, names, the path array and the dedicated tag, which the
 * stored no-destination flag switches on. The order tests cover how the note, loaders, driver,
 * instructions and a fractional promo from shared preferences are combined. They also check that a
 * stored maximum caps that promo on a normal order but not on a freight order.
 */
package com.cysavio.utilities

import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.DriverItem
import com.cysavio.model.LocationItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.view.activities.MainActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.Place
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import java.util.Date

/** The price_request and confirm_order bodies built from the home screen's chosen stops and options. */
@RunWith(RobolectricTestRunner::class)
class ApiUtilsOrderBodyTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * The activity is built without being created, and only its fields are used; the
     * no-destination flag is reset because it is stored outside the activity and one test sets it
     * to true.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).get().apply {
        StorageUtils.saveNoDestinationStatus(false)
        selectedLocations += LocationItem(Place("p1", "Westlands Mall", LatLng(-1.26, 36.8), "Nairobi"), 0, "PICKUP")
        // The drop-off's coordinates are stored as "-1.29, 36.78" with a space; body.to keeps the
        // space but the path does not.
        selectedLocations += LocationItem(SavedLocationItem("Home", "Kilimani", "-1.29, 36.78", "KE", null, "DROPOFF", null, 7),
            "Ann", "+254700000001", 1, "DROPOFF")
    }

    @Test
    fun priceRequestCarriesBothEndsThePathAndTheDedicatedTag() {
        backend.signIn()
        val home = home()
        val body = ApiUtils.processPriceRequestData(home, null)
        // The pickup's LatLng is written as "-1.26,36.8", without a space.
        assertEquals("-1.26,36.8" to "Westlands Mall", body.from to body.fromName)
        assertEquals("-1.29, 36.78" to "Home", body.to to body.toName)
        assertEquals("Ann", body.recepientName)
        val path = body.path!!.getJSONArray("path")
        assertEquals("p1", path.getJSONObject(0).getJSONObject("more").getString("place_idcustom"))
        // The path coordinates drop the space that body.to keeps.
        assertEquals("-1.29,36.78", path.getJSONObject(1).getString("coordinates"))
        assertEquals("+254700000001", path.getJSONObject(1).getString("recipient_phone"))
        // While the no-destination flag is false there is no order type tag.
        assertNull(body.orderTypeTag)

        // Setting the flag and a promoCode of "Karen" makes the request a dedicated order, with
        // that value as dropOffRegion.
        StorageUtils.saveNoDestinationStatus(true)
        home.promoCode = "Karen"
        val dedicated = ApiUtils.processPriceRequestData(home, null)
        assertEquals("dedicated_order" to "Karen", dedicated.orderTypeTag to dedicated.dropOffRegion)
    }

    @Test
    fun orderBodyJoinsNotesLoadersDriverInstructionsAndAFractionalPromo() {
        backend.signIn()
        // selectedTab 1 is expected to give carrierType 1, and updateSelectedId(2) the two loaders
        // named in the note.
        val home = home().apply { selectedTab = 1; updateSelectedId(2) }
        // A promoAmount below 1 acts as a fraction of the tier cost, so 0.1 of 500 gives a
        // discount of 50.
        Utils.sharedPreferenceWrite(home, "promoAmount", 0.1)
        Utils.sharedPreferenceWrite(home, "promoName", "TENOFF")
        val tier = VendorOptionItem(JsonParser.parseString(
            """{"order_no":"PR9","tier_name":"Small","cost":500,"discount_amount":0,"vendor_name":"Bike","tier_description":"",
            "best_option":true,"vendor_id":1,"tier_sub_title":"","return_cost":250,"tier_tag":"small","status":true,
            "fixed_cost":true,"customer_eta":"2030-01-01 10:00:00"}""").asJsonObject)
        val driver = DriverItem().apply { simCardSerialNumber = "SIM1"; phoneNumber = "+254711000111" }
        val notes = listOf(AdditionalInstructionsModel("Home", "-1.29,36.78", "Gate B", "+254700000001", true, "KE", "W1"))

        // Two selected stops are expected to give one delivery point.
        val body = ApiUtils.processOrderPlacementData(home, tier, "Fragile", Date(), 5, null, driver, notes)
        assertEquals(1, body.deliveryPoints)
        assertEquals(1, body.carrierType)
        // The loader count is appended to the note in brackets after the given text.
        assertEquals("Fragile (2 loaders needed)", body.note)
        assertEquals("PR9", body.riderDetails!!["order_no"].asString)
        assertEquals("SIM1", body.riderDetails!!["sim_card_sn"].asString)
        assertEquals("Gate B", body.waypointInstructions!![0].asJsonObject["notes"].asString)
        assertEquals(50.0, body.promoCodeDetails!!["discount_amount"].asDouble, 0.01)
        assertEquals("TENOFF", body.promoCodeDetails!!["promo_code"].asString)
    }

    @Test
    fun aStoredMaxCapsAFractionalPromoAndAFreightOrderTakesTheFractionOfItsCost() {
        backend.signIn()
        val home = home().apply { selectedTab = 1 }
        Utils.sharedPreferenceWrite(home, "promoAmount", 0.1)
        // With a maximum of 30 stored, the 50 that 0.1 of 500 would give is capped to 30 for a
        // normal order.
        Utils.sharedPreferenceWrite(home, "promoMaxDiscount", 30)
        val tier = VendorOptionItem(JsonParser.parseString(
            """{"order_no":"PR9","tier_name":"Small","cost":500,"discount_amount":0,"vendor_name":"Bike","tier_description":"",
            "best_option":true,"vendor_id":1,"tier_sub_title":"","return_cost":250,"tier_tag":"small","status":true,
            "fixed_cost":true,"customer_eta":"2030-01-01 10:00:00"}""").asJsonObject)

        val body = ApiUtils.processOrderPlacementData(home, tier, null, Date(), 5, null, null, emptyList())
        assertEquals(30.0, body.promoCodeDetails!!["discount_amount"].asDouble, 0.01)
        // The freight body takes 0.1 of the cost, giving 50, and the stored maximum of 30 does not
        // cap it.
        val freight = ApiUtils.processFreightOrderPlacementData(home, tier, "T1", null, Date(), 5, null)
        assertEquals(50.0, freight.promoCodeDetails!!["discount_amount"].asDouble, 0.01)
    }
}
