package com.cysavio.view.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.cysavio.classes.others.PaymentWebViewClient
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
import testing.BackendRule
import testing.await
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class TDSActivityTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun aSavedCardChargeAbove30UsdIsConfirmedOnTheIssuersPage() {
        backend.signIn()
        homeScreenStarted()
        backend.saveCard("4242424242424242", 500, "CARD1")

        // PaymentMethods: a tap on the saved card makes it the payment method.
        val methods = Robolectric.buildActivity(PaymentMethods::class.java, Intent(app, PaymentMethods::class.java)).setup().get()
        val list = methods.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { looper.idleFor(Duration.ofMillis(20)); list.childCount == 1 }
        val row = list.getChildAt(0)
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        looper.idleFor(Duration.ofMillis(400))
        assertTrue(methods.isFinishing)
        assertEquals(2, StorageUtils.getUser()!!.paymentMethod)
        assertEquals("**** 4242", StorageUtils.getSelectedPaymentCard()!!.cardNumber)

        // Order's card path for a 6,500 KES quote: the issuer asks for 3-D Secure.
        val charge = OrderViewModel(app)
            .chargeSavedCard(6500.0, "KES", StorageUtils.getSelectedPaymentCard(), "PR6501", 1).await().json!!
        val page = charge["additional_data"].asJsonArray[0].asJsonObject["field"].asString
        val tds = Robolectric.buildActivity(TDSActivity::class.java, Intent(app, TDSActivity::class.java).putExtra("data", charge.toString()))
            .setup().get()
        val web = tds.findViewById<WebView>(R.id.tdsWebView)
        assertTrue(web.isShown)
        assertEquals(page, shadowOf(web).lastLoadedUrl)

        // The issuer's page sends the customer back to the payment gateway.
        shadowOf(web).webViewClient.onPageStarted(web, PaymentWebViewClient.COMPLETION_URL + "3ds/return", null)
        waitUntil { tds.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tds).resultCode)
        assertEquals(ResultStatus.SUCCESS, shadowOf(tds).resultIntent.extras!!["status"])

        backend.server.settlePayment("PR6501") // refused until the app reported the check
        val balance = OrderViewModel(app).getRunningBalance("KES").await().json!!
        assertEquals(7000, balance["data"].asJsonObject["running_balance"].asInt)
    }
}
