/*
 * Drives one inter-county order from start to finish against the BackendRule server, with the
 * BrokerRule also active. The destination is entered, the inter-county vehicle is chosen, and the
 * form's three spinners and the recipient dialog are filled before the order is confirmed. The
 * test then checks what the server stored and starts payment from the second step of the tracking
 * timeline. Last, the server settles the payment and moves the order on three times, and after 30
 * seconds of looper time the timeline must show the step as paid and the parcel as collected.
 */
package com.cysavio.view.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.Place
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.BrokerRule
import testing.awaitPrices
import testing.enterPlaces
import testing.idleMain
import testing.openHome
import testing.tapVehicle
import testing.text
import testing.type
import testing.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InterCountyOrderTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun anInterCountyOrderIsPlacedThenPaidFromItsTimelineByMpesa() {
        backend.signIn()
        val server = backend.server
        val home = openHome().get()
        val sheets = home.bottomSheetUtils!!
        // Finds a dialog that this fragment showed, by its tag in the child fragment manager, and
        // returns its view. The cast fails if the tag names no DialogFragment, and requireView
        // throws if the view does not exist yet, so every lookup here follows an idleMain call.
        fun Fragment.dialog(tag: String) = (childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

        home.enterPlaces(to = Place("k", "Kisumu Bus Park", LatLng(-0.1022, 34.7617), "Kisumu")).findViewById<View>(R.id.llLarge).performClick()
        val order = home.awaitPrices()
        order.tapVehicle("Inter-county")
        order.findViewById<Button>(R.id.bPlaceOrder).performClick()
        idleMain()

        val form = sheets.interCountyOrderForm!!
        // The selections are made one at a time, with idleMain after each. The positions 1, 2 and
        // 2 are what the server is later expected to store as the package type, the pickup flag
        // and the destination delivery mode.
        listOf(R.id.spDeliveredType to 1, R.id.spPickupType to 2, R.id.spDestinationDeliveries to 2).forEach { (id, item) ->
            form.requireView().findViewById<Spinner>(id).setSelection(item)
            idleMain()
        }
        // The estimate is read after all three selections because the payment dialog's text is
        // later compared with this same string.
        val total = form.requireView().text(R.id.tvTotalEstiimate)
        form.requireView().findViewById<View>(R.id.ll_recipient_information).performClick()
        idleMain()
        val contact = form.dialog("recipient_contact_info")
        contact.type(R.id.et_recepient_intructions, "Achieng Odhiambo")
        contact.type(R.id.et_additional_instructions_phone, "722000111")
        contact.findViewById<View>(R.id.btn_additional_intructions).performClick()
        form.requireView().findViewById<View>(R.id.btn_place_order).performClick()
        idleMain()
        // The confirmation dialog tagged inter-county has to be accepted before the order is sent.
        form.dialog("inter-county").findViewById<View>(R.id.btnYes).performClick()

        // placed unpaid; its timeline asks for the payment
        val tracking = sheets.interCountyOrderTracking!!
        val steps = tracking.requireView().findViewById<ViewGroup>(R.id.llTimelinePoints)
        fun step(i: Int) = steps.getChildAt(i)
        // Steps are only read once the timeline has five rows, so step(0) through step(2) exist.
        waitUntil { steps.childCount == 5 }
        val no = server.lastOrderNo()!!
        val details = server.order(no)["inter_county_order_details"].asJsonObject
        // The phone number is typed without a prefix and is expected back with the country code
        // added, while the recipient name is expected unchanged.
        assertEquals(listOf("DOCUMENT", "true", "PARTNER", "Achieng Odhiambo", "+254722000111"), listOf(details["package_type"], details["pickup_delivery_status"],
            details["destination_delivery_mode"], details["recipient_info"].asJsonObject["name"], details["recipient_info"].asJsonObject["phone_number"]).map { it.asString })
        assertEquals("Order placed", step(0).text(R.id.tvInterCountyTimelineState))
        val pay = step(1).findViewById<Button>(R.id.btn_action)
        assertEquals(home.getString(R.string.interc_make_payment), pay.text.toString())

        pay.performClick()
        idleMain()
        val checkout = tracking.dialog("inter_county_payment")
        // The checkout text has to carry the exact estimate read from the form, along with the
        // destination name.
        assertEquals("Pay $total to have your package delivered to Kisumu Bus Park.", checkout.text(R.id.tv_pay_desc))
        checkout.findViewById<View>(R.id.btn_pay).performClick()
        // The toast marks that the payment request went out, and only then is the server expected
        // to hold exactly one pending payment.
        waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.inter_county_pay_message) }
        assertEquals(1, server.pendingPayments().size)

        // settled, and the parcel collected: the next poll shows both
        server.settlePayment(no)
        server.addRider("Wanjiku Mwangi", "+254700000003", "KMDA 789C", 26, -1.27, 36.81)
        repeat(3) { server.advanceOrder(no) }
        // Moving the main looper on by 30 seconds gives the tracking screen time to poll again
        // after the server-side changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil { step(1).text(R.id.tvInterCountyTimelineState) == "Paid" }
        assertEquals(View.GONE, step(1).findViewById<View>(R.id.btn_action).visibility)
        assertEquals("Collected from the sender", step(2).text(R.id.tvInterCountyTimelineState))
        assertEquals(View.VISIBLE, step(2).findViewById<View>(R.id.tvInterCountyTimelineTime).visibility)
        // A collected order no longer offers cancellation, so the cancel row must be hidden.
        assertEquals(View.GONE, tracking.requireView().findViewById<View>(R.id.ll_cancel_order).visibility)
    }
}
