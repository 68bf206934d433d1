package com.cysavio.view.fragments

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.BrokerRule
import testing.openHome
import testing.placeOrder
import testing.waitUntil
import java.time.Duration

/** Taps a list row the way a finger does: down and up over it, then the double-tap wait. */
fun RecyclerView.tapRow(position: Int) {
    val row = getChildAt(position)
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}

fun View.allViews(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun myOrdersListsBothOrdersTheDeliveredOneOpensItsPricedDetailsThePendingOneItsTracking() {
        backend.signIn()
        val no = backend.placeOrder("Westlands", "Karen")
        backend.server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.27, 36.81)
        repeat(5) { backend.server.advanceOrder(no) }
        val pending = backend.placeOrder("Kilimani", "Upper Hill")
        val home = openHome().get()

        home.findViewById<View>(R.id.fabOngoingOrders).performClick()
        val list = home.findViewById<View>(R.id.bsOrderHistory).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 && !home.findViewById<View>(R.id.cvLoading).isShown } // the loading card closes
        assertEquals(2, list.adapter!!.itemCount)
        list.scrollToPosition(1) // newest first: the delivered one is second
        waitUntil { list.getChildAt(0).findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "Delivered" }
        assertEquals("Karen", list.getChildAt(0).findViewById<TextView>(R.id.tvDestinationName).text.toString())

        list.tapRow(0)
        val details = home.findViewById<View>(R.id.bsOrderDetails)
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.tvOrderNumber).contains(no) }
        val order = backend.server.order(no)
        assertEquals("Westlands", text(R.id.tvPickupName))
        assertEquals(order["pricing"].asJsonObject["total_cost"].asString, text(R.id.tvTotalCost))
        // the data-bound summary: the six views without ids carry the order's currency
        waitUntil { details.allViews().count { it is TextView && it.id == View.NO_ID && it.text.toString() == "KES" } == 6 }

        details.findViewById<View>(R.id.fabBack).performClick() // back to the reloaded list
        list.scrollToPosition(0)
        waitUntil { list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "Pending" }
        list.tapRow(0)
        val tracking = home.findViewById<View>(R.id.bsTracking)
        waitUntil { tracking.findViewById<TextView>(R.id.tvOrderNumber).text.contains(pending) }
        assertEquals("Pending", tracking.findViewById<TextView>(R.id.tvOrderStatus).text.toString())
    }
}
