package com.cysavio.view.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.await
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class AddCardTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** OrderForm opens PaymentMethods for a 1,000 KES quote; its add-card row opens AddCard for a result. */
    private fun openFromOrder(): AddCard {
        homeScreenStarted()
        val order = Intent(app, PaymentMethods::class.java)
            .putExtra("vendor_type", 1).putExtra("order_number", "PR1001").putExtra("cost", 1000)
        val methods = Robolectric.buildActivity(PaymentMethods::class.java, order).setup().get()
        val addRow = methods.findViewById<View>(R.id.flAddCard)
        waitUntil { addRow.isShown }
        addRow.performClick()
        val next = shadowOf(methods).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(AddCard::class.java, next).setup().get()
    }

    private fun AddCard.submit(number: String, expiry: String, cvc: String) {
        findViewById<EditText>(R.id.cardNumberField).setText(number)
        findViewById<EditText>(R.id.cardExpDateField).setText(expiry)
        findViewById<EditText>(R.id.cardCVCField).setText(cvc)
        findViewById<View>(R.id.btAddCard).performClick()
    }

    @Test
    fun aNewCardIsChargedThroughTheVaultAndSavedOnceThePaymentSettles() {
        backend.signIn()
        val add = openFromOrder()
        add.submit("4242 4242 4242 4242", "12/30", "123")
        waitUntil { backend.server.pendingPayments().isNotEmpty() }

        backend.server.settlePayment("PR1001")
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            add.isFinishing
        }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals(11, StorageUtils.getUser()!!.paymentMethod)
        val saved = OrderViewModel(app).getSavedCards().await().json!!["saved_payment_methods"].asJsonArray
        assertEquals("**** 4242", saved.single().asJsonObject["pay_method_details"].asString)
    }

    @Test
    fun eachRefusedCardFieldShowsItsOwnMessage() {
        backend.signIn()
        val add = openFromOrder()
        val button = add.findViewById<View>(R.id.btAddCard)
        fun refused(number: String, expiry: String, cvc: String): String? {
            add.submit(number, expiry, cvc)
            waitUntil { button.isClickable }
            return ShadowToast.getTextOfLatestToast()
        }

        assertEquals(app.getString(R.string.text_card_number_error), refused("", "12/30", "123"))
        assertEquals(app.getString(R.string.text_cvv_error), refused("4242424242424242", "12/30", ""))
        // the vault's upstream refuses an expired card
        assertEquals(app.getString(R.string.text_expiry_date_error), refused("4242424242424242", "01/20", "123"))
        assertTrue(backend.server.pendingPayments().isEmpty())
    }
}
