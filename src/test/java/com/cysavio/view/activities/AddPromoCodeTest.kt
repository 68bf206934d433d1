/*
 * Drives the AddPromoCode screen against the test backend by typing a code and pressing the Done
 * menu item, then waits on the screen's state. A redeemed code closes the screen with a success
 * toast and starts PromoCode, which lists it. A refused code shows only the server's reason and
 * leaves the screen open. A code passed in the intent is redeemed on opening.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.idleMain
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class AddPromoCodeTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The drawer's Promotions row (a Kenyan user without freight) opens AddPromoCode with no extras. */
    private fun open(intent: Intent = Intent(app, AddPromoCode::class.java)) =
        Robolectric.buildActivity(AddPromoCode::class.java, intent).setup().get()

    /**
     * Text goes in exactly as given; "  save20 " later shows as SAVE20, so the screen trims and
     * upper-cases before sending.
     */
    private fun AddPromoCode.redeem(code: String) {
        findViewById<EditText>(R.id.etPromoCode).setText(code)
        shadowOf(this).clickMenuItem(R.id.mDone)
    }

    @Test
    fun aRedeemedCodeIsListedOnThePromotionsPage() {
        backend.signIn()
        backend.server.createPromoCode("SAVE20", 2, 0.2, 300, 3, "2099-12-31")

        val add = open()
        add.redeem("  save20 ")
        waitUntil { add.isFinishing }
        assertEquals(app.getString(R.string.text_promo_code_success), ShadowToast.getTextOfLatestToast())

        // The started intent is used to build PromoCode, so the list reads the same backend that
        // redeemed the code.
        val next = shadowOf(add).nextStartedActivity
        assertEquals(PromoCode::class.java.name, next.component!!.className)
        val promos = Robolectric.buildActivity(PromoCode::class.java, next).setup().get()
        val list = promos.findViewById<RecyclerView>(R.id.rvPromoCode)
        // The list fills asynchronously, so the main looper is advanced 20 ms at a time until one
        // row is bound.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            list.childCount == 1
        }
        assertEquals("SAVE20", list.getChildAt(0).findViewById<TextView>(R.id.tvCodeName).text.toString())
        assertFalse(promos.findViewById<View>(R.id.tvNoPromo).isShown)
    }

    @Test
    fun shortCodesStayLocalAndARejectedCodeShowsTheServersReasonOnly() {
        backend.signIn()
        val add = open()
        val field = add.findViewById<EditText>(R.id.etPromoCode)

        // " AB1 " is three characters once trimmed; it sends no request, so the field stays
        // enabled and no toast appears.
        add.redeem(" AB1 ")
        idleMain()
        assertTrue(field.isEnabled)
        assertNull(ShadowToast.getLatestToast())

        // The field is disabled while the request is out and enabled again when the reply comes,
        // which is what the wait keys on.
        add.redeem("NOPE2024")
        assertFalse(field.isEnabled) // kept locked while the request is out
        waitUntil { field.isEnabled }
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        // A deep-linked code is redeemed on opening; when it is refused the screen closes.
        val linked = open(Intent(app, AddPromoCode::class.java).putExtra("promocode", "GONE2024"))
        // The looper is advanced before waiting so work posted during opening can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitUntil { linked.isFinishing }
        assertEquals("GONE2024", linked.findViewById<EditText>(R.id.etPromoCode).text.toString())
    }
}
