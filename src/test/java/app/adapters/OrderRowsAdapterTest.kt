/*
 * Checks the vendor price-tier rows and the place-suggestion list. The tier rows are built from
 * backend-shaped JSON and bound one per holder, covering a fixed price, an unfixed price and a
 * tier marked unavailable. The suggestion test fills the places list that GeoDataClient answers
 * from and runs the adapter's filter. It then waits for the progress bar to hide before reading
 * the results in order.
 */
package app.adapters

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.waitUntil

/** Price-tier rows and place-suggestion rows bound from what the backend and Places answer. */
@RunWith(RobolectricTestRunner::class)
class OrderRowsAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    /**
     * Builds a tier whose id suffix and vendor_id come from id; extra is spliced in before the
     * closing brace, so a test can add fields such as available. Currency is set after parsing,
     * and the price text is expected to start with it.
     */
    private fun tier(id: Int, fixed: Boolean, extra: String = "") = VendorOptionItem(JsonParser.parseString(
        """{"id":"PR$id","tier_name":"Small","cost":1250,"discount_amount":0,"vendor_name":"Vendor $id","tier_description":"",
        "best_option":false,"vendor_id":$id,"tier_sub_title":"","return_cost":0,"tier_tag":"small","status":true,
        "fixed_cost":$fixed,"customer_eta":"2030-01-01 10:00:00"$extra}""").asJsonObject).apply { currency = "KES" }

    @Test
    fun vendorRowsShowPriceOrPlaceholderAndUnavailableStandardTimes() {
        // The no-destination flag is held in shared storage, so it is set first to keep a value
        // left by another test from changing the rows.
        StorageUtils.saveNoDestinationStatus(false)
        val items = listOf(tier(1, true), tier(25, false), tier(21, true, ""","available":false,"current_time":"2026-12-22 18:30:00""""))
        val adapter = VendorOptionAdapter(activity, items)
        val rows = items.indices.map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.itemView }
        fun text(row: Int, id: Int) = rows[row].findViewById<TextView>(id).text.toString()

        // A fixed cost of 1250 is shown with the currency and a thousands separator.
        assertEquals("KES 1,250", text(0, R.id.tvPrice))
        // With fixed_cost false, the price becomes the to-be-confirmed text and the vendor ETA
        // line shows the above-28-tonne text.
        assertEquals(activity.getString(R.string.text_price_to_be_confirmed), text(1, R.id.tvPrice))
        assertEquals(activity.getString(R.string.text_price_above_28_tonne), text(1, R.id.tvVendorEta))
        // The unavailable tier keeps its vendor ETA line visible to show the not-available text,
        // with the tomorrow-pickup text in the ETA field.
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.tvVendorEta).visibility)
        assertEquals(activity.getString(R.string.text_standard_order_not_available), text(2, R.id.tvVendorEta))
        assertEquals(activity.getString(R.string.text_standard_order_tomorrow_pickup), text(2, R.id.tvEta))
    }

    @Test
    fun suggestionsPutPlacesInsideTheBoundsFirstAndAFailedQueryKeepsThem() {
        // The places list is shared across tests, so it is emptied before it is filled and again
        // at the end.
        GeoDataClient.places.clear()
        // The Kampala place is added first but lies outside the bounds given below, while
        // Westlands Mall at -1.26, 36.80 lies inside them.
        GeoDataClient.places += Place("p2", "Westlands Kampala", LatLng(0.31, 32.58), "Kampala")
        GeoDataClient.places += Place("p1", "Westlands Mall", LatLng(-1.26, 36.80), "Nairobi")
        val progress = ProgressBar(activity)
        val adapter = LocationSuggestionAdapter(activity, LatLngBounds(LatLng(-1.5, 36.6), LatLng(-1.1, 37.1)), progress)

        val filter = adapter.filter
        fun find(query: String) = filter.filter(query)
        find("westlands")
        // The filter's results arrive asynchronously, so the test polls until both items are in
        // and the progress bar is hidden.
        waitUntil { adapter.itemCount == 2 && progress.visibility == View.INVISIBLE }
        val row = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.itemView
        assertEquals("Westlands Mall", row.findViewById<TextView>(R.id.tvPrimaryText).text.toString())
        assertEquals("Nairobi", row.findViewById<TextView>(R.id.tvSecondaryText).text.toString())
        // Position 0 holds the in-bounds place even though it was added second.
        assertEquals("p1", adapter.getItem(0)?.placeId)

        // The bar is made visible again, so that the next wait sees it hidden by the second query
        // itself.
        progress.visibility = View.VISIBLE
        find("Mombasa")
        waitUntil { progress.visibility == View.INVISIBLE }
        // "Mombasa" matches no place, and the two earlier suggestions remain.
        assertEquals(2, adapter.itemCount)
        GeoDataClient.places.clear()
    }
}
