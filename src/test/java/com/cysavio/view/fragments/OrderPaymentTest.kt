/*
 * Tests paying inside the order flow through four paths: a promo code with mobile money, a saved
 * card that needs the issuer's check, a saved card whose charge fails, and a card added during the
 * flow. Each test reaches the OrderForm with openOrderForm and opens PaymentMethods by tapping
 * place order before any method is chosen. It then picks a method, returns home with backHome and
 * confirms. The test builds each started activity (PaymentMethods, TDSActivity, AddCard) itself
 * from the intent that was recorded and passes results back by hand. Finally the server's payment
 * is settled or failed, and the placed order, or the absence of one, is checked.
 */
package com.cysavio.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.cysavio.classes.others.PaymentWebViewClient
import com.cysavio.view.activities.AddCard
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.activities.TDSActivity
import com.cysavio.view.activities.saveCard
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.await
import testing.confirmOrderForm
import testing.openHome
import testing.orderForm
import testing.orderSheet
import testing.placedOrder
import testing.runUntil
import testing.tapRow
import testing.tapVehicle
import testing.text
import java.time.Duration

/** Paying inside the order flow: home → EnterLocations → size → Order sheet → OrderForm → pay → the order on the backend. */
@RunWith(RobolectricTestRunner::class)
class OrderPaymentTest {
    @get:Rule
    val backend = BackendRule()
    /**
     * The application context is used for string lookups and to build OrderViewModel.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * openOrderForm sets this, and every helper below reads it, so openOrderForm must run first in
     * each test.
     */
    private lateinit var home: ActivityController<MainActivity>
    /**
     * This is looked up again on every read, so it still finds the sheet after home is restarted.
     */
    private val form get() = home.get().findViewById<View>(R.id.bsTruckOptions)

    /** From the home screen to the Order sheet for the size, the vehicle [vehicle] chosen, its place-order button: the OrderForm. */
    private fun openOrderForm(size: Int = R.id.llSmall, vehicle: String = "Bike") {
        home = openHome()
        val order = home.get().orderSheet(size = size)
        // The vehicle is tapped only when the preselected vendor differs. The !! chain fails if
        // the Order sheet has no selected vendor yet.
        if (home.get().bottomSheetUtils!!.orderFragment!!.getSelectedVendor()!!.vendorName != vehicle) order.tapVehicle(vehicle)
        home.get().orderForm()
    }

    /** The order form's button with no payment method chosen yet: PaymentMethods, opened for the order. */
    private fun openPaymentMethods(): ActivityController<PaymentMethods> {
        form.findViewById<View>(R.id.bPlaceOrder).performClick()
        // The toast shows that the button stopped because no payment method was chosen and did not
        // place the order.
        assertEquals(app.getString(R.string.text_select_payment_method), ShadowToast.getTextOfLatestToast())
        // Home is paused and stopped the way a real switch of activities would do it, so that
        // backHome can restart and resume it.
        home.pause().stop()
        // PaymentMethods is built from the intent that home recorded as started. Reading
        // nextStartedActivity consumes that intent.
        val methods = Robolectric.buildActivity(PaymentMethods::class.java, shadowOf(home.get()).nextStartedActivity).setup()
        runUntil { methods.get().findViewById<View>(R.id.flMpesa).isShown }
        return methods
    }

    /** Back on the home screen once [screen] has closed. */
    private fun backHome(screen: Activity) {
        // This fails unless choosing a method closed the screen.
        assertTrue(screen.isFinishing)
        home.restart().resume()
    }

    /** The order form's load type, its button, then the confirmation's. */
    private fun confirm() {
        form.findViewById<EditText>(R.id.etLoadType).setText("Spare parts")
        form.confirmOrderForm()
    }

    @Test
    fun aPromoCodeTypedInTheOrderFormIsRedeemedChosenAndTakenOffTheMpesaPaymentAndTheOrder() {
        val user = backend.signIn()
        // The code is created in upper case and typed in lower case, so the match is expected to
        // ignore case.
        backend.server.createPromoCode("SAVE50", 1, 50.0, 0, 2, "2099-12-31")
        openOrderForm()
        form.findViewById<View>(R.id.llPromoCode).performClick()
        // Idling the looper lets the promo bottom sheet be added before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        val promo = home.get().supportFragmentManager.findFragmentByTag("promo bottom sheet")!!.requireView()
        val field = promo.findViewById<EditText>(R.id.etBottomPromoName)
        runUntil { field.isShown }
        field.setText("save50")
        promo.findViewById<View>(R.id.btnBottomPromo).performClick()
        val codes = promo.findViewById<RecyclerView>(R.id.rvPromoOrder)
        runUntil { codes.childCount > 0 && codes.getChildAt(0).text(R.id.tvPromoName) == "SAVE50" }
        assertEquals(app.getString(R.string.processing_promo_code), ShadowToast.getTextOfLatestToast())
        codes.getChildAt(0).findViewById<View>(R.id.rBtnPromoItem).performClick()
        promo.findViewById<View>(R.id.btnRedeemPromo).performClick()

        // The vendor's cost is read before payment and is the base for the discounted amount
        // expected in the prompt.
        val cost = home.get().bottomSheetUtils!!.orderFragment!!.getSelectedVendor()!!.cost!!
        val methods = openPaymentMethods().get()
        methods.findViewById<View>(R.id.flMpesa).performClick()
        backHome(methods)
        confirm()
        runUntil { backend.server.pendingPayments().isNotEmpty() }
        // The payment prompt must carry the cost minus the 50 that the code takes off.
        assertEquals("M-Pesa: enter your PIN to pay KES ${cost - 50}", backend.server.lastMessageTo(user.phoneNumber!!))
        // Ten seconds of looper time pass while the payment is still unsettled, and no order may
        // exist in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(backend.server.lastOrderNo()) // waits unpaid

        backend.server.settlePayment(backend.server.pendingPayments().single())
        val order = backend.placedOrder()
        assertEquals(1, order["payment_method"].asInt)
        assertEquals(50, order["pricing"].asJsonObject["discount"].asInt)
        // The remaining uses for this user must drop to one after this redemption, and the test
        // waits for it.
        runUntil { backend.server.promoUsesLeft(user.userId!!.toInt(), "SAVE50") == 1 }
    }

    @Test
    fun aSavedCardChargeAbove30UsdPassesTheIssuersCheckAndPlacesTheOrder() {
        backend.signIn()
        backend.saveCard("4242424242424242", 10, "CARD1")
        // The large size with the truck makes the charge big enough to need the issuer's check.
        openOrderForm(R.id.llLarge, "10T Truck")
        val methods = openPaymentMethods()
        val card = methods.get().findViewById<RecyclerView>(R.id.recyclerView)
        runUntil { card.childCount == 1 }
        card.tapRow(0)
        backHome(methods.get())
        confirm()

        // The card charge starts TDSActivity for a result. The test waits to see that intent
        // before nextStartedActivityForResult consumes it.
        runUntil { shadowOf(home.get()).peekNextStartedActivityForResult()?.intent?.component?.className == TDSActivity::class.java.name }
        val request = shadowOf(home.get()).nextStartedActivityForResult.intent
        val tds = Robolectric.buildActivity(TDSActivity::class.java, request).setup().get()
        val page = tds.findViewById<WebView>(R.id.tdsWebView)
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("https://acs.cards.example/3ds/"))
        // A page start at the completion URL is what makes TDSActivity finish. Its result code and
        // intent are then handed to home by hand.
        shadowOf(page).webViewClient.onPageStarted(page, PaymentWebViewClient.COMPLETION_URL + "3ds/return", null)
        runUntil { tds.isFinishing }
        shadowOf(home.get()).receiveResult(request, shadowOf(tds).resultCode, shadowOf(tds).resultIntent)

        backend.server.settlePayment(backend.server.pendingPayments().single()) // refused until the check was reported
        val order = backend.placedOrder()
        assertEquals(14, order["rider"].asJsonObject["vendor_type"].asInt)
        // The lower bound on the amount ties this test to a charge large enough for the check.
        assertTrue(order["amount"].asInt > 3900)
    }

    @Test
    fun aFailedSavedCardChargeClosesTheLoadingCardAndBringsTheOrderSheetBack() {
        backend.signIn()
        backend.saveCard("4242424242424242", 10, "CARD1")
        openOrderForm()
        val methods = openPaymentMethods()
        val card = methods.get().findViewById<RecyclerView>(R.id.recyclerView)
        runUntil { card.childCount == 1 }
        card.tapRow(0)
        backHome(methods.get())
        confirm()
        runUntil { backend.server.pendingPayments().isNotEmpty() } // a small charge: no issuer's check

        backend.server.failPayment(backend.server.pendingPayments().single())
        val order = home.get().bottomSheetUtils!!.orderFragment!!.requireView().findViewById<View>(R.id.llOrder)
        // Both conditions are required: the loading card must be hidden and the order section of
        // the sheet must be showing again.
        runUntil { !home.get().findViewById<View>(R.id.cvLoading).isShown && order.isShown }
        assertNull(backend.server.lastOrderNo())
    }

    @Test
    fun aCardAddedFromTheOrderFlowPaysAndPlacesTheOrder() {
        backend.signIn()
        openOrderForm()
        val methods = openPaymentMethods()
        methods.get().findViewById<View>(R.id.flAddCard).performClick()
        // AddCard is started for a result from PaymentMethods. Its request intent is kept so the
        // result can be routed back.
        val request = shadowOf(methods.get()).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddCard::class.java, request).setup().get()
        // Fills all three fields, taps add, and waits until the button can be clicked again or a
        // payment is pending, then returns the latest toast as the outcome. While any payment is
        // pending this wait ends at once, so every rejected submit must leave none behind.
        fun submit(number: String, expiry: String, cvc: String): String? {
            add.findViewById<EditText>(R.id.cardNumberField).setText(number)
            add.findViewById<EditText>(R.id.cardExpDateField).setText(expiry)
            add.findViewById<EditText>(R.id.cardCVCField).setText(cvc)
            add.findViewById<View>(R.id.btAddCard).performClick()
            runUntil { add.findViewById<View>(R.id.btAddCard).isClickable || backend.server.pendingPayments().isNotEmpty() }
            return ShadowToast.getTextOfLatestToast()
        }
        // The rejected number differs from the accepted one only in its last digit.
        assertEquals(app.getString(R.string.text_card_number_error), submit("5555 5555 5555 4445", "11/29", "321"))
        assertEquals(app.getString(R.string.text_cvv_error), submit("5555 5555 5555 4444", "11/29", ""))
        // the vault's upstream refuses an expired card
        assertEquals(app.getString(R.string.text_expiry_date_error), submit("5555 5555 5555 4444", "01/20", "321"))
        // This valid submit starts a charge, and its toast is not checked.
        submit("5555 5555 5555 4444", "11/29", "321")

        backend.server.settlePayment(backend.server.pendingPayments().single())
        runUntil { add.isFinishing }
        // The result is passed with an empty Intent, so only AddCard's result code goes back.
        shadowOf(methods.get()).receiveResult(request, shadowOf(add).resultCode, Intent())
        backHome(methods.get())
        runUntil { form.findViewById<View>(R.id.btnConfirmOrder).isShown } // the order goes on by itself
        form.findViewById<View>(R.id.btnConfirmOrder).performClick()
        assertEquals(11, backend.placedOrder()["payment_method"].asInt)
        // The saved cards are read straight from the server through OrderViewModel, and the new
        // card must be stored masked down to its last four digits.
        val saved = OrderViewModel(app).getSavedCards().await().json!!["saved_payment_methods"].asJsonArray
        assertEquals("**** 4444", saved.single().asJsonObject["pay_method_details"].asString)
    }
}
