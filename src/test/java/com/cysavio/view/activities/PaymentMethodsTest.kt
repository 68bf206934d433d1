/*
 * Tests the payment-methods screen as the drawer opens it, after homeScreenStarted. open idles the
 * main looper in 20 ms steps until the flMpesa option is shown and the balance reads in KES. The
 * first test lists a saved card, then chooses cash on delivery, which is stored and closes the
 * screen. The second makes the balance request fail while the screen is only created and checks
 * that the screen survives being started afterwards.
 */
package com.cysavio.view.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.runUntil
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The drawer's Payments row opens PaymentMethods with no extras; it is ready once the methods are listed. */
    private fun open(): PaymentMethods {
        homeScreenStarted()
        val screen = Robolectric.buildActivity(PaymentMethods::class.java, Intent(app, PaymentMethods::class.java)).setup().get()
        waitUntil {
            // Each poll advances the main looper by 20 ms, letting posted and delayed UI work run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            screen.findViewById<View>(R.id.flMpesa).isShown && screen.balance().startsWith("KES")
        }
        return screen
    }

    private fun PaymentMethods.balance() = findViewById<TextView>(R.id.tvRunningBalance).text.toString()

    @Test
    fun theBalanceAndSavedCardsAreShownAndCashCanBeChosen() {
        backend.signIn()
        // The 1200 given with the card later shows as KES 1,200, with a thousands separator.
        backend.saveCard("4242424242424242", 1200, "CARD1")

        val methods = open()
        val list = methods.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The card list can fill after the balance, so it gets its own wait, for exactly one
            // row.
            list.childCount == 1
        }
        assertEquals("KES 1,200", methods.balance())
        // Only the last four digits of 4242424242424242 are shown.
        assertEquals("Card ending in 4242", list.getChildAt(0).findViewById<TextView>(R.id.tvCardNumber).text.toString())
        // The only saved card starts out selected.
        assertTrue(list.getChildAt(0).findViewById<RadioButton>(R.id.rbCardSelected).isChecked)

        methods.findViewById<View>(R.id.flCashOnDelivery).performClick()
        // The choice is written into the stored user and the screen finishes right after the
        // click, with no waiting in between.
        assertEquals(5, StorageUtils.getUser()!!.paymentMethod)
        assertEquals(app.getString(R.string.text_cash_on_delivery_set), ShadowToast.getTextOfLatestToast())
        assertTrue(methods.isFinishing)
    }

    @Test
    fun aBalanceThatFailsBeforeTheScreenIsShownLeavesItUsable() {
        backend.signIn()
        homeScreenStarted()
        // With no active network, the balance request fails.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        // With no connection the balance request's error comes back as an empty answer. It arrives
        // before the screen is started (as when the user is away meanwhile) and is handed over on start.
        val controller = Robolectric.buildActivity(PaymentMethods::class.java, Intent(app, PaymentMethods::class.java)).create()
        // Two seconds of wall-clock time pass while the activity is only created, so the failed
        // answer arrives before it is started.
        val answered = System.currentTimeMillis() + 2000
        runUntil { System.currentTimeMillis() > answered }
        // Starting the screen hands over the earlier failure, which must surface as the
        // fetch-error toast.
        val methods = controller.start().resume().visible().get()
        runUntil { ShadowToast.showedToast(app.getString(R.string.text_fetch_payment_methods_error)) }

        // The failure leaves the screen open.
        assertFalse(methods.isFinishing)
    }
}
