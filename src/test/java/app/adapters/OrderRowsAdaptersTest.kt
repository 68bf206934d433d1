package app.adapters

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.model.OrderHistoryItem
import com.cysavio.model.OrderStateItem
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OrderRowsAdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity)

    private fun historyRow(confirm: Int, delivery: Int, riderId: Int, extra: String = ""): View {
        val json = JsonParser.parseString("""{"order_no":"SO7","order_cost":1250,"order_date":"2026-03-05 14:30:00",
            "order_currency":"KES","confirm_status":$confirm,"path":[{"name":"Westlands"},{"name":"Karen"}],
            "order_details":{"delivery_status":$delivery,"polyline":["abc"]},"rider":{"vendor_type":1,"rider_id":$riderId,"vehicle_name":"Bike","number_plate":"KDA 123A"}$extra}""").asJsonObject
        val adapter = OrderHistoryAdapter(activity, listOf(OrderHistoryItem(json)))
        return adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 0) }.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun orderHistoryRowsShowStatusPlacesCostTimeAndDriverOrVendor() {
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Locale.setDefault(Locale.US)
        try {
            val pending = historyRow(0, 0, 0)
            assertEquals("Pending", pending.text(R.id.tvOrderStatus))
            assertEquals("Westlands", pending.text(R.id.tvPickupName))
            assertEquals("Karen", pending.text(R.id.tvDestinationName))
            assertEquals("KES 1,250", pending.text(R.id.tvCost))
            assertEquals("Mar 5, 2:30 PM", pending.text(R.id.tvTime))
            assertEquals(View.GONE, pending.findViewById<View>(R.id.flDriverIcon).visibility)

            val delivered = historyRow(1, 3, 12)
            assertEquals("Delivered", delivered.text(R.id.tvOrderStatus))
            assertEquals(View.VISIBLE, delivered.findViewById<View>(R.id.flDriverIcon).visibility)
            assertEquals(View.GONE, delivered.findViewById<View>(R.id.ivVendorIcon).visibility)
            assertEquals("In transit", historyRow(1, 2, 1).text(R.id.tvOrderStatus))
            assertEquals(View.VISIBLE, historyRow(1, 2, 1).findViewById<View>(R.id.ivVendorIcon).visibility)
            assertEquals("Cancelled", historyRow(0, 4, 0).text(R.id.tvOrderStatus))
            assertEquals("arrived", historyRow(0, 0, 0, ",\"freight_status\":\"arrived\"").text(R.id.tvOrderStatus))
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
    }

    @Test
    fun orderStatesBeforeTheNextAreDoneAndTheNextIsNamed() {
        val states = activity.resources.getStringArray(R.array.freight_order_states)
        val items = ArrayList(states.map { OrderStateItem(it.uppercase(), it, 0, "picked_up") })
        val adapter = OrderStateAdapter(activity, items)
        val rows = items.indices.map { i -> adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }.itemView }
        assertEquals(listOf(2, 2, 2, 1, 0), items.map { it.status })
        assertEquals("IN_TRANSIT", rows[3].text(R.id.tvOrderState))
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.tvOrderState).visibility })
    }

    @Test
    fun cancellationReasonRowsShowTheReasonAndReportTheTap() {
        var tapped: Pair<CancellationReasonsItem, Int>? = null
        val adapter = CancellationReasonsAdapter(object : CancellationReasonsAdapter.OnReasonClickListener {
            override fun onReasonClick(reason: CancellationReasonsItem, position: Int) { tapped = reason to position }
        })
        val reasons = listOf(CancellationReasonsItem("Changed my mind", 3, 1, ArrayList()), CancellationReasonsItem("Other", 9, 1, ArrayList()))
        adapter.setReasons(reasons)
        assertEquals(2, adapter.itemCount)
        val recycler = androidx.recyclerview.widget.RecyclerView(activity)
        recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        recycler.adapter = adapter
        activity.setContentView(recycler)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        val row = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Other", row.text(R.id.tvCancellReason))
        row.performClick()
        assertEquals(reasons[1] to 1, tapped)
    }
}
