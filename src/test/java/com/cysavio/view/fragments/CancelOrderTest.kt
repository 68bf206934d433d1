/*
 * Cancels a placed order from its tracking sheet and checks the result on the fake backend.
 * cancelWith walks the home screen to the order's tracking sheet and waits until it shows the
 * expected status. It then taps Cancel, confirms, and taps the named reason once that row has been
 * bound. Each test follows one reason: a fee on a confirmed order, a free-text "Other" on a
 * pending order, and an edit of the wrong drop-off location. The backend's main_status goes from 1
 * to 2 once an order is cancelled.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cysavio.view.activities.MainActivity
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.BrokerRule
import testing.KILIMANI
import testing.openHome
import testing.pickPlace
import testing.placeOrder
import testing.tapRow
import testing.text
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class CancelOrderTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    /** From the home screen: ongoing orders, the order's tracking sheet in the state, Cancel, yes; taps the reason. */
    private fun cancelWith(reason: String, state: String): MainActivity {
        val home = openHome().get()
        home.findViewById<View>(R.id.fabOngoingOrders).performClick()
        val list = home.findViewById<View>(R.id.bsOrderHistory).findViewById<RecyclerView>(R.id.recyclerView)
        // The list is filled by a network call, so rows are polled for.
        waitUntil { list.childCount > 0 }
        list.tapRow(0)
        val tracking = home.findViewById<View>(R.id.bsTracking)
        // The status text must match first, because which cancel path follows depends on the
        // order's state.
        waitUntil { tracking.text(R.id.tvOrderStatus) == state }
        tracking.findViewById<View>(R.id.btnCancelOrder).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val reasons = home.findViewById<RecyclerView>(R.id.rvCancellationReasons)
        // row() looks the row up again on every call, because rows bind after the reasons load and
        // may be recycled.
        fun row() = (0 until reasons.childCount).map { reasons.getChildAt(it) }.find { it.text(R.id.tvCancellReason) == reason }
        waitUntil { row() != null }
        row()!!.performClick()
        return home
    }

    /**
     * The toast is compared with the string resource resolved at run time, so the test does not
     * depend on its wording.
     */
    private fun toastIs(id: Int) = waitUntil { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(id) }

    @Test
    fun aReasonWithAFeeOnAConfirmedOrderCancelsItAfterTheFeeIsConfirmed() {
        backend.signIn()
        val no = backend.placeOrder()
        backend.server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.27, 36.81)
        // With a rider on hand, advancing the order moves it from Pending to Confirmed.
        backend.server.advanceOrder(no) // a rider is assigned
        cancelWith("I no longer need the delivery", "Confirmed")

        // The expected fee is a tenth of the order's amount, rounded; an amount of 1250 gives 125,
        // so the dialog must read "KES 125".
        val fee = Math.round(backend.server.order(no)["amount"].asInt / 10.0)
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description)?.text?.contains("KES $fee") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_fee_cancel_button_confirm).performClick()
        toastIs(R.string.text_order_cancelled)
        // Status 2 only follows the fee confirmation, not the reason tap alone.
        assertEquals(2, backend.server.order(no)["main_status"].asInt)
    }

    @Test
    fun otherOnAPendingOrderWantsATextThenCancelsWithoutAFee() {
        backend.signIn()
        val no = backend.placeOrder()
        cancelWith("Other", "Pending")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first OK with the text box empty only brings the prompt toast, and the order stays
        // at status 1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toastIs(R.string.text_cancel_reason_prompt)
        assertEquals(1, backend.server.order(no)["main_status"].asInt)
        dialog.findViewById<EditText>(R.id.etCancellationOtherReason)!!.setText("Sent by mistake")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toastIs(R.string.text_order_cancelled)
        val order = backend.server.order(no)
        assertEquals(2, order["main_status"].asInt)
        // The first delivery-log entry records the chosen reason, not the free text that was
        // typed.
        assertEquals("Cancelled: Other", order["delivery_log"].asJsonArray[0].asJsonObject["message"].asString)
    }

    @Test
    fun theWrongLocationsReasonEditsTheDropOffOnceItsPriceHasLoaded() {
        backend.signIn()
        val no = backend.placeOrder("Westlands", "Karen")
        val home = cancelWith("I entered the wrong locations", "Pending")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_location_or_cancel_reschedule_retry).performClick()

        val edit = home.findViewById<View>(R.id.bsEditLocations)
        val dropOff = edit.findViewById<EditText>(R.id.et_destination_locations)
        // The drop-off field is filled from the order's path before anything is edited.
        waitUntil { dropOff.text.toString() == "Karen" } // the order's path from pending_delivery
        edit.findViewById<View>(R.id.btn_update_locations).performClick()
        // Updating with the locations unchanged is refused.
        toastIs(R.string.text_edit_locations_disallowed)

        dropOff.pickPlace(KILIMANI, edit.findViewById(R.id.rvLocationSuggestions))
        val total = edit.findViewById<TextView>(R.id.tv_total_order_cost)
        // A non-empty total shows that the new route's price has loaded, which the update needs.
        waitUntil { total.text.isNotEmpty() }
        edit.findViewById<View>(R.id.btn_update_locations).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your order's locations were updated" }
        val order = backend.server.order(no)
        assertEquals("Kilimani", order["path"].asJsonArray[1].asJsonObject["name"].asString)
        // The backend stores the displayed total as the order's new amount.
        assertEquals(total.text.toString(), order["amount"].asString)
    }
}
