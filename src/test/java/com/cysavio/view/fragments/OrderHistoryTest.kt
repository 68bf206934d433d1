/*
 * Checks the order-history sheet with two orders. The first is delivered once a rider is added and
 * the order is moved on five times; the second is placed later and stays pending. The list must
 * show both, newest first. Tapping the delivered row opens the details sheet with the server's
 * pricing and currency, and going back and tapping the pending row opens the tracking sheet.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.BrokerRule
import testing.allViews
import testing.openHome
import testing.placeOrder
import testing.tapRow
import testing.text
import testing.waitUntil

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
        // The five advances take the first order to the state that the list later has to show as
        // Delivered.
        repeat(5) { backend.server.advanceOrder(no) }
        val pending = backend.placeOrder("Kilimani", "Upper Hill")
        val home = openHome().get()

        home.findViewById<View>(R.id.fabOngoingOrders).performClick()
        val list = home.findViewById<View>(R.id.bsOrderHistory).findViewById<RecyclerView>(R.id.recyclerView)
        // The item count is only checked once rows exist and the loading card is gone.
        waitUntil { list.childCount > 0 && !home.findViewById<View>(R.id.cvLoading).isShown } // the loading card closes
        assertEquals(2, list.adapter!!.itemCount)
        list.scrollToPosition(1) // newest first: the delivered one is second
        waitUntil { list.getChildAt(0).text(R.id.tvOrderStatus) == "Delivered" }
        assertEquals("Karen", list.getChildAt(0).text(R.id.tvDestinationName))

        list.tapRow(1)
        val details = home.findViewById<View>(R.id.bsOrderDetails)
        // The details sheet fills after a fetch, so the test waits for the order number before
        // comparing any field.
        waitUntil { details.text(R.id.tvOrderNumber).contains(no) }
        val order = backend.server.order(no)
        assertEquals("Westlands", details.text(R.id.tvPickupName))
        // The expected total is the server's own pricing string rather than a fixed figure.
        assertEquals(order["pricing"].asJsonObject["total_cost"].asString, details.text(R.id.tvTotalCost))
        // the data-bound summary: the six views without ids carry the order's currency
        waitUntil { details.allViews().count { it is TextView && it.id == View.NO_ID && it.text.toString() == "KES" } == 6 }

        details.findViewById<View>(R.id.fabBack).performClick() // back to the reloaded list
        list.scrollToPosition(0)
        // The list reloads after going back, so the test waits for a row and the pending status
        // before tapping row 0.
        waitUntil { list.childCount > 0 && list.getChildAt(0).text(R.id.tvOrderStatus) == "Pending" }
        list.tapRow(0)
        val tracking = home.findViewById<View>(R.id.bsTracking)
        waitUntil { tracking.text(R.id.tvOrderNumber).contains(pending) }
        assertEquals("Pending", tracking.text(R.id.tvOrderStatus))
    }
}
