package com.cysavio.view.fragments

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cysavio.utilities.Utils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun theTrackingSheetFollowsTheOrderFromPendingThroughTheRiderToDelivered() {
        backend.signIn()
        val no = backend.placeOrder("Westlands", "Karen")
        val server = backend.server
        server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.27, 36.81)
        val home = openHome().get()
        home.bottomSheetUtils!!.showTrackingBottomSheet(no)
        val sheet = home.findViewById<View>(R.id.bsTracking)
        fun text(id: Int) = sheet.findViewById<TextView>(id).text.toString()
        fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        waitUntil { text(R.id.tvOrderStatus) == "Pending" }
        assertTrue(text(R.id.tvOrderNumber).contains(no))
        assertTrue(sheet.findViewById<View>(R.id.tvEta).isShown)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.llDriverDetails).visibility)

        server.advanceOrder(no) // a rider is assigned
        nextPoll()
        waitUntil { text(R.id.tvOrderStatus) == "Confirmed" }
        assertEquals("Otieno Juma", text(R.id.tvDriverName))
        assertEquals("KDA 123A", text(R.id.tvNumberPlate))

        repeat(2) { server.advanceOrder(no) } // at the pick-up, picked up
        nextPoll()
        waitUntil { text(R.id.tvOrderStatus) == "In transit" }
        sheet.findViewById<View>(R.id.btnOrderDetails).performClick()
        val details = home.findViewById<View>(R.id.bsTrackingDetails)
        waitUntil { details.findViewById<TextView>(R.id.tvDestinationName).text.toString() == "Karen" }
        assertEquals("In transit", details.findViewById<TextView>(R.id.tvOrderStatus).text.toString())
        // the currency the initial data stored after the sheet was made, not "null"
        assertEquals("KES " + Utils.formatNumber(server.order(no)["amount"].asInt), details.findViewById<TextView>(R.id.tvTotalCost).text.toString())

        repeat(2) { server.advanceOrder(no) } // on the way, delivered
        nextPoll()
        waitUntil { text(R.id.tvOrderStatus) == "Delivered" }
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.btnCancelOrder).visibility)
    }
}
