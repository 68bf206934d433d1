/*
 * Places dedicated-vehicle orders through EnterLocations and checks what the backend receives.
 * dedicated() switches the order type spinner to its second entry and picks the sub-type radio.
 * The no-destination test goes through the Van, two vehicles, pairing a driver by plate and a
 * pick-up time window. It checks the placed order's tag, vendor and schedule, and that the order
 * history holds one order per vehicle. Each test that places an order first saves a card, so there
 * is a payment method. Cash is picked in the last test and is refused.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.network.callbacks.OrderViewModel
import com.cysavio.utilities.StorageUtils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.saveCard
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.KAREN
import testing.WESTLANDS
import testing.await
import testing.awaitPrices
import testing.choosePayment
import testing.confirmOrder
import testing.enterLocations
import testing.idleMain
import testing.openHome
import testing.orderSheet
import testing.pickDate
import testing.pickPlace
import testing.placedOrder
import testing.runFrames
import testing.text
import testing.utcMinute
import testing.tapVehicle
import testing.waitUntil
import java.util.Calendar

/** Dedicated vehicles: EnterLocations' order type "no destination" or "multi-destination" through to the backend. */
@RunWith(RobolectricTestRunner::class)
class DedicatedOrderTest {
    @get:Rule
    val backend = BackendRule()

    /** From the home screen: EnterLocations with the dedicated order type and the radio chosen. */
    private fun MainActivity.dedicated(radio: Int) = enterLocations().also {
        // Position 1 of the order-type spinner is the dedicated type.
        it.findViewById<Spinner>(R.id.spOrderType).setSelection(1)
        // Frames are run so the views for the new type are in place before the radio is clicked.
        runFrames(it)
        it.findViewById<View>(radio).performClick()
    }

    /** Multi-destination: pick-up and drop-off chosen, then the small size, up to the Order sheet's prices. */
    private fun MainActivity.multiDestination() = orderSheet(enter = dedicated(R.id.radioMultiDestination))

    @Test
    fun aNoDestinationOrderWithAPairedDriverAndATimeWindowReachesTheBackend() {
        backend.signIn()
        // The saved card gives the order a card to charge.
        backend.saveCard("4242424242424242", 3800, "TOPUP")
        // The rider's vendor id 3 is what the placed order's rider must carry.
        backend.server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 3, -1.30, 36.75)
        val home = openHome().get()
        val enter = home.dedicated(R.id.radioNoDestination)
        val list = enter.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
        enter.findViewById<EditText>(R.id.etDedicatedPickup).pickPlace(WESTLANDS, list)
        enter.findViewById<EditText>(R.id.etDedicatedReturn).pickPlace(KAREN, list)
        enter.findViewById<EditText>(R.id.etDedicatedDropOffRegion).setText("Kilimani")
        enter.findViewById<View>(R.id.llMedium).performClick()
        home.awaitPrices().tapVehicle("Van")
        val vehicles = home.bottomSheetUtils!!.vehicleDescriptionFragment!!.requireView()
        // Two vehicles on one booking yield two orders, checked against the order history at the
        // end.
        vehicles.findViewById<EditText>(R.id.etNumberOfVehicles).setText("2")
        vehicles.findViewById<View>(R.id.btnOK).performClick()
        var from: Calendar? = null
        home.confirmOrder { form ->
            form.findViewById<View>(R.id.rl_pair_dedicated).performClick()
            idleMain()
            val pairing = ShadowDialog.getLatestDialog()
            runFrames(pairing.window!!.decorView)
            val row = pairing.findViewById<RecyclerView>(R.id.rv_dedicated_pairing).getChildAt(0)
            // The plate is typed without the space the rider was registered with, and the driver's
            // name must still resolve.
            row.findViewById<EditText>(R.id.etPairNumberPlate).setText("KDA123A")
            waitUntil { row.text(R.id.tvDriverName) == "Otieno Juma" }
            pairing.findViewById<View>(R.id.btn_confirm_pairing).performClick()
            form.findViewById<View>(R.id.tvPickUpTime).performClick()
            // The returned start time is kept for comparison with the backend's schedule_time.
            from = pickDate(1, 9 to 0, 17 to 0)
        }

        val placed = backend.placedOrder()
        assertEquals("dedicated_order", placed["pricing"].asJsonObject["order_type_tag"].asString)
        assertEquals(3, placed["rider"].asJsonObject["vendor_id"].asInt)
        // Only the first 16 characters are compared, so the match is to the minute.
        assertEquals(from!!.utcMinute(), placed["schedule_time"].asString.take(16))
        backend.server.advanceOrder(placed["order_no"].asString)
        // The paired driver becomes the order's rider once the backend advances it.
        assertEquals("Otieno Juma", backend.server.order(placed["order_no"].asString)["rider"].asJsonObject["rider_name"].asString)
        // one order per vehicle, on the same price
        val orders = OrderViewModel(home.application).getOrderHistory().await().json!!["data"].asJsonArray
        assertEquals(listOf("dedicated_order", "dedicated_order"),
            orders.map { it.asJsonObject["pricing"].asJsonObject["order_type_tag"].asString })
    }

    @Test
    fun aMultiDestinationOrderReachesTheBackendAsADedicatedOrder() {
        backend.signIn()
        backend.saveCard("4242424242424242", 3000, "TOPUP")
        val home = openHome().get()
        home.multiDestination()
        home.confirmOrder()

        val placed = backend.placedOrder()
        assertEquals("dedicated_order", placed["pricing"].asJsonObject["order_type_tag"].asString)
        // A multi-destination order keeps both picked places, in order, as its path.
        assertEquals(listOf("Westlands", "Karen"), placed["path"].asJsonArray.map { it.asJsonObject["name"].asString })
    }

    @Test
    fun cashIsRefusedForADedicatedOrder() {
        backend.signIn()
        val home = openHome()
        home.choosePayment(home.get().multiDestination().findViewById(R.id.llPaymentMethod), R.id.flCashOnDelivery)

        // Cash on delivery is refused with the invalid-method toast.
        assertEquals(home.get().getString(R.string.text_payment_method_invalid), ShadowToast.getTextOfLatestToast())
        // The stored user's payment method must not have been switched to 5 by the refused pick.
        assertNotEquals(5, StorageUtils.getUser()!!.paymentMethod)
    }
}
