package com.cysavio.view.fragments

import android.os.Looper
import android.view.View
import com.cysavio.utilities.Utils
import com.google.android.gms.maps.model.LatLng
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
import testing.hasMarker
import testing.openHome
import testing.placeOrder
import testing.runUntil
import testing.text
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
        val server = backend.server.publishTo(broker.url)
        val rider = server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.27, 36.81)
        val home = openHome().get()
        home.bottomSheetUtils!!.showTrackingBottomSheet(no)
        val sheet = home.findViewById<View>(R.id.bsTracking)
        // Moves the main looper's clock on by 30 seconds so the app's timed polling gets to run.
        // Without it the sheet keeps its old status and waitUntil fails after 30 s of real time.
        fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        waitUntil { sheet.text(R.id.tvOrderStatus) == "Pending" }
        assertTrue(sheet.text(R.id.tvOrderNumber).contains(no))
        assertTrue(sheet.findViewById<View>(R.id.tvEta).isShown)
        // Before a rider is assigned, the ETA shows and the driver details row is GONE.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.llDriverDetails).visibility)

        server.advanceOrder(no) // a rider is assigned
        nextPoll()
        waitUntil { sheet.text(R.id.tvOrderStatus) == "Confirmed" }
        assertEquals("Otieno Juma", sheet.text(R.id.tvDriverName))
        assertEquals("KDA 123A", sheet.text(R.id.tvNumberPlate))
        server.moveRider(rider, -1.275, 36.805) // the map follows the rider's reports
        val moved = LatLng(-1.275, 36.805)
        // The new position comes from the rider's reports, so runUntil steps the clock half a
        // second at a time. It stops once the camera target and the marker tagged "SIM" plus the
        // rider id are both at the new point.
        runUntil { home.googleMap!!.cameraPosition.target == moved && home.googleMap!!.hasMarker("SIM$rider", moved) }

        repeat(2) { server.advanceOrder(no) } // at the pick-up, picked up
        nextPoll()
        waitUntil { sheet.text(R.id.tvOrderStatus) == "In transit" }
        sheet.findViewById<View>(R.id.btnOrderDetails).performClick()
        val details = home.findViewById<View>(R.id.bsTrackingDetails)
        // The details sheet fills in later, so its destination is awaited before the other fields
        // are read.
        waitUntil { details.text(R.id.tvDestinationName) == "Karen" }
        assertEquals("In transit", details.text(R.id.tvOrderStatus))
        // the currency the initial data stored after the sheet was made, not "null"
        assertEquals("KES " + Utils.formatNumber(server.order(no)["amount"].asInt), details.text(R.id.tvTotalCost))

        repeat(2) { server.advanceOrder(no) } // on the way, delivered
        nextPoll()
        waitUntil { sheet.text(R.id.tvOrderStatus) == "Delivered" }
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.btnCancelOrder).visibility)
    }
}
