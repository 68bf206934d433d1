/*
 * Exercises Utils helpers, some against a test backend where a user is signed in. It covers
 * opening the support chat and keeping its restore id through OrderViewModel, number formatting,
 * phone checks and national numbers, and the order status text. It also covers the
 * SharedPreferences read and write wrappers.
 */
package com.cysavio.utilities

import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.freshchat.consumer.sdk.Freshchat
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.BackendRule
import testing.await

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun supportChatOpensAndItsRestoreIdIsKeptOnTheServer() {
        backend.signIn()
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The shown-conversation count is read before the call, so the check is that openFreshChat
        // opens exactly one.
        val chat = Freshchat.getInstance(screen)
        val shown = chat.conversationsShown
        Utils.openFreshChat(screen)
        assertEquals(shown + 1, chat.conversationsShown)

        // MainActivity keeps the chat's restore id with the user's preferences.
        val viewModel = OrderViewModel(app)
        // The restore id is written, then read back from the preferences reply, where it sits as
        // freshchat_id in the first data entry.
        assertTrue(viewModel.setFreshChatRestoreId("restore-7").await().json!!["status"].asBoolean)
        val preferences = viewModel.getFreshChatRestore().await().json!!["preferences"].asJsonObject
        assertEquals("restore-7", preferences["data"].asJsonArray[0].asJsonObject["freshchat_id"].asString)
    }

    @Test
    fun numbersAreGroupedWithAtMostTwoDecimals() {
        // Thousands are grouped with commas and at most two decimals are kept: 1000 gives "1,000",
        // 0.126 rounds to "0.13", and null gives "0".
        assertEquals("1,234,567.5", Utils.formatNumber(1234567.5))
        assertEquals("1,000", Utils.formatNumber(1000))
        assertEquals("0.13", Utils.formatNumber(0.126))
        assertEquals("0", Utils.formatNumber(null))
    }

    @Test
    fun phoneNumbersAreCheckedAndReducedToTheNationalNumberForTheRegion() {
        // The region is trimmed and case-insensitive, so " ke " works. A six-digit local number
        // fails, and so does a number with a blank region and no country prefix.
        assertTrue(Utils.isPhoneNumberValid("0712345678", "KE"))
        assertTrue(Utils.isPhoneNumberValid("+254712345678", " ke "))
        assertFalse(Utils.isPhoneNumberValid("071234", "KE"))
        assertFalse(Utils.isPhoneNumberValid("712345678", ""))
        // The result drops the leading 0, spaces and the +254 prefix. With a blank region both the
        // international and the 0-prefixed forms still reduce to the same nine digits.
        assertEquals("712345678", Utils.getNationalPhoneNumber("KE", "0712 345678"))
        assertEquals("712345678", Utils.getNationalPhoneNumber("", "+254712345678"))
        assertEquals("712345678", Utils.getNationalPhoneNumber("", "0712345678"))
    }

    @Test
    fun theOrderStatusFollowsTheDeliveryThenTheConfirmStatus() {
        // Delivery status decides first: 3 gives delivered, 2 in transit and 4 cancelled. With 0,
        // the confirm status gives confirmed for 1 or pending for 0.
        val status = { delivery: Int, confirm: Int -> Utils.getOrderStatus(delivery, confirm, app) }
        assertEquals(app.getString(R.string.text_order_status_delivered), status(3, 1))
        assertEquals(app.getString(R.string.text_order_status_in_transit), status(2, 1))
        assertEquals(app.getString(R.string.text_order_status_confirmed), status(0, 1))
        assertEquals(app.getString(R.string.text_order_status_pending), status(0, 0))
        assertEquals(app.getString(R.string.text_order_status_cancelled), status(4, 1))
    }

    @Test
    fun preferencesKeepNumbersAsFloatsAndTextAsTextAndNullRemoves() {
        // Numbers read back as floats (150 gives 150f), and a numeric string under the
        // numberOfLoaders key also reads as 2f. Text read as a float gives null.
        Utils.sharedPreferenceWrite(app, "promoAmount", 150)
        Utils.sharedPreferenceWrite(app, "promoName", "SAVE10")
        Utils.sharedPreferenceWrite(app, app.getString(R.string.numberOfLoaders), "2")
        assertEquals(150f, Utils.sharedPreferenceReadFloat(app, "promoAmount"))
        assertEquals("SAVE10", Utils.sharedPreferenceRead(app, "promoName"))
        assertEquals(2f, Utils.sharedPreferenceReadFloat(app, app.getString(R.string.numberOfLoaders)))
        assertNull(Utils.sharedPreferenceReadFloat(app, "promoName"))

        // Writing null removes the key, and a boolean never written reads false.
        Utils.sharedPreferenceWrite(app, "promoAmount", null)
        assertNull(Utils.sharedPreferenceReadFloat(app, "promoAmount"))
        assertFalse(Utils.sharedPreferenceBooleanRead(app, "hasSeenTour"))
        Utils.sharedPreferenceBooleanWrite(app, "hasSeenTour", true)
        assertTrue(Utils.sharedPreferenceBooleanRead(app, "hasSeenTour"))
    }
}
