/*
 * Covers orders placed from the home screen, each checked through the order that the BackendRule
 * server ends up holding. Tests start from orderSheet or enterPlaces, choose a payment where
 * needed, and then call confirmOrder. The block passed to confirmOrder runs against the order form
 * before confirming and sets the load type, a pick-up time, drop-off instructions or a paired
 * driver. The assertions read the path, payment method, schedule, notes and rider from the
 * server's JSON, not from the screen.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.saveCard
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.KILIMANI
import testing.choosePayment
import testing.awaitPrices
import testing.confirmOrder
import testing.enterPlaces
import testing.idleMain
import testing.openHome
import testing.orderSheet
import testing.pickDate
import testing.pickPlace
import testing.placedOrder
import testing.runFrames
import testing.text
import testing.utcMinute
import testing.waitUntil
import java.text.DateFormat
import java.util.Calendar

/** Orders placed from the home screen through EnterLocations, the Order sheet and the OrderForm. */
@RunWith(RobolectricTestRunner::class)
class PlaceOrderTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Chooses cash on delivery through the sheet's payment row. Each cash test calls this before
     * confirming.
     */
    private fun cash(home: ActivityController<MainActivity>, order: View) =
        home.choosePayment(order.findViewById(R.id.llPaymentMethod), R.id.flCashOnDelivery)

    @Test
    fun aCashOrderReachesTheBackend() {
        backend.signIn()
        val home = openHome()
        cash(home, home.get().orderSheet())
        home.get().confirmOrder { it.findViewById<EditText>(R.id.etLoadType).setText("Documents") }

        val placed = backend.placedOrder()
        assertEquals(5, placed["payment_method"].asInt)
        // The path lists the waypoint names in order, pick-up first.
        assertEquals(listOf("Westlands", "Karen"), placed["path"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals("Documents", placed["package_details"].asJsonObject["delivery_item"].asString)
    }

    @Test
    fun anExtraStopIsAddedAndTheOrderIsPaidFromTheBalance() {
        backend.signIn()
        // The top-up entry is saved before home opens. No payment method is chosen in this test,
        // and the order is expected to be paid from the balance.
        backend.saveCard("4242424242424242", 3000, "TOPUP")
        val home = openHome().get()
        home.enterPlaces().findViewById<View>(R.id.ivAddStop).performClick()
        home.bottomSheetUtils!!.addStopsFragment!!.requireView().findViewById<View>(R.id.llAddStop).performClick()
        val single = home.bottomSheetUtils!!.enterSingleLocationFragment!!.requireView()
        // a first text typed less than a second before the place: the place's row shows
        single.findViewById<EditText>(R.id.etSearchLocation).setText("Karen")
        // The text typed first differs from the place that gets picked. The stop that is stored
        // must be the picked place.
        single.findViewById<EditText>(R.id.etSearchLocation).pickPlace(KILIMANI, single.findViewById(R.id.rvLocationSuggestions))
        home.bottomSheetUtils!!.addStopsFragment!!.requireView().findViewById<View>(R.id.bDone).performClick()
        home.awaitPrices()
        home.confirmOrder()

        val placed = backend.placedOrder()
        // The added stop goes last, after the original drop-off.
        assertEquals(listOf("Westlands", "Karen", "Kilimani"), placed["path"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals(11, placed["payment_method"].asInt)
    }

    @Test
    fun aPickUpTimeChosenInTheOrderOptionsIsTheOrdersSchedule() {
        backend.signIn()
        val home = openHome()
        val order = home.get().orderSheet()
        cash(home, order)
        order.findViewById<View>(R.id.llOptions).performClick()
        home.get().bottomSheetUtils!!.orderOptionsFragment!!.requireView().findViewById<View>(R.id.llScheduleOptions).performClick()
        val schedule = home.get().bottomSheetUtils!!.scheduleFragment!!.requireView()
        schedule.findViewById<View>(R.id.tvScheduleDate).performClick()
        // The Calendar returned by pickDate is the schedule expected on the server.
        val at = pickDate(1, 10 to 30)
        schedule.findViewById<View>(R.id.bSetTime).performClick()
        home.get().confirmOrder()

        // Only the first 16 characters of schedule_time are compared, so the match is down to the
        // minute, in UTC through utcMinute.
        assertEquals(at.utcMinute(), backend.placedOrder()["schedule_time"].asString.take(16))
    }

    @Test
    fun aDayChosenInTheScheduleBeforeThePricesCameIsShown() {
        backend.signIn()
        val home = openHome().get()
        home.enterPlaces().findViewById<View>(R.id.llSmall).performClick()
        // the Order sheet is open, its prices still on their way: no vehicle and no pick-up time yet
        assertNull(home.bottomSheetUtils!!.orderFragment!!.getSelectedVendor())
        home.bottomSheetUtils!!.orderFragment!!.requireView().findViewById<View>(R.id.llOptions).performClick()
        home.bottomSheetUtils!!.orderOptionsFragment!!.requireView().findViewById<View>(R.id.llScheduleOptions).performClick()
        val schedule = home.bottomSheetUtils!!.scheduleFragment!!.requireView()
        schedule.findViewById<View>(R.id.tvScheduleDate).performClick()
        val day = pickDate(1, 10 to 30)

        // With no vendor selected yet, the label must still show the chosen day in the device
        // locale's medium date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.time), schedule.text(R.id.tvScheduleDate))
    }

    @Test
    fun aPastPickUpTimeIsRefusedAndALaterOneFromTheOrderFormIsTheSchedule() {
        backend.signIn()
        val home = openHome()
        cash(home, home.get().orderSheet())
        var at: Calendar? = null
        home.get().confirmOrder {
            it.findViewById<View>(R.id.tvPickUpTime).performClick()
            // This first pick is expected to be refused with the past-time toast, and the later
            // pick that follows is the one kept.
            pickDate(0, 0 to 0)
            assertEquals(it.context.getString(R.string.text_schedule_past_error), ShadowToast.getTextOfLatestToast())
            it.findViewById<View>(R.id.tvPickUpTime).performClick()
            at = pickDate(1, 14 to 45)
        }

        // at is assigned inside the block, so the !! fails if confirmOrder never ran it.
        assertEquals(at!!.utcMinute(), backend.placedOrder()["schedule_time"].asString.take(16))
    }

    @Test
    fun aNoteAndDropOffInstructionsGoWithTheOrder() {
        backend.signIn()
        val home = openHome()
        val order = home.get().orderSheet()
        cash(home, order)
        order.findViewById<View>(R.id.llNote).performClick()
        val note = home.get().bottomSheetUtils!!.addNoteFragment!!.requireView()
        note.findViewById<EditText>(R.id.etNote).setText("Call at the gate")
        note.findViewById<View>(R.id.bAddNote).performClick()
        home.get().confirmOrder {
            it.findViewById<View>(R.id.ll_additional_instructions_drop_off).performClick()
            idleMain()
            // The instructions sheet is a plain dialog, taken as the latest one shown after
            // idleMain.
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.et_additional_intructions).setText("Leave it at the reception")
            sheet.findViewById<EditText>(R.id.et_additional_instructions_phone).setText("712345678")
            sheet.findViewById<View>(R.id.btn_additional_intructions).performClick()
            idleMain()
        }

        val placed = backend.placedOrder()
        assertEquals("Call at the gate", placed["order_notes"].asJsonArray[0].asJsonObject["msg"].asString)
        // The drop-off instructions are stored on the first waypoint entry, with the phone number
        // in international form.
        val instructions = placed["waypoint_instructions"].asJsonArray[0].asJsonObject
        assertEquals("Leave it at the reception", instructions["notes"].asString)
        assertEquals("+254712345678", instructions["recipient_phone"].asString)
    }

    @Test
    fun aPreferredDriverPairedByNumberPlateGetsTheOrder() {
        backend.signIn()
        // Two riders exist, so the rider who gets the order must be chosen by the plate and not by
        // being the only one available.
        backend.server.addRider("Nearby Rider", "+254700000002", "KDB 456B", 1, -1.2676, 36.8108)
        backend.server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.30, 36.75)
        val home = openHome()
        cash(home, home.get().orderSheet())
        home.get().confirmOrder {
            // Selecting position 1 of the pairing spinner comes before runFrames, and the plate is
            // typed only after that.
            it.findViewById<Spinner>(R.id.spPairing).setSelection(1)
            runFrames(it)
            // The plate is typed without its space and must still match the rider's stored plate.
            it.findViewById<EditText>(R.id.etPairNumberPlate).setText("KDA123A")
            waitUntil { it.text(R.id.tvDriverName) == "Otieno Juma" }
        }

        val no = backend.placedOrder()["order_no"].asString
        // One advance is enough for the paired rider to show on the server's order.
        backend.server.advanceOrder(no)
        assertEquals("Otieno Juma", backend.server.order(no)["rider"].asJsonObject["rider_name"].asString)
    }
}
