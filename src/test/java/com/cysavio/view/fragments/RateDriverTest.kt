/*
 * Checks the rating flow after a delivery. The order is placed, a rider is added and the order is
 * moved on five times before home opens, so the rate-driver sheet expands by itself. Four stars
 * and two tag chips are chosen and the rating is sent, and the server must store both the stars
 * and the tags. After that, the store-rating sheet's yes button must open the store link and
 * record that the user rated.
 */
package com.cysavio.view.fragments

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cysavio.utilities.StorageUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ralmedex.co.ke.sendyy.R
import com.willy.ratingbar.BaseRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.BrokerRule
import testing.openHome
import testing.placeOrder
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class RateDriverTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun aDeliveredOrderAsksForARatingThatReachesTheServerThenOffersThePlayStore() {
        backend.signIn()
        val no = backend.placeOrder()
        backend.server.addRider("Otieno Juma", "+254700000001", "KDA 123A", 1, -1.27, 36.81)
        repeat(5) { backend.server.advanceOrder(no) }
        val home = openHome().get()

        val sheet = home.findViewById<View>(R.id.bsRateDriver)
        // Expansion is awaited because the delivered order is only found after home has loaded.
        waitUntil { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals("Otieno Juma", sheet.findViewById<TextView>(R.id.tvRateDriverPrompt).text.toString())
        val stars = sheet.findViewById<BaseRatingBar>(R.id.rbDriverRating)
        // Stars are clicked only once the chip container has a child, so the chip group exists to
        // be read.
        waitUntil { sheet.findViewById<ViewGroup>(R.id.flChipContainer).childCount > 0 }
        // Index 3 is the fourth star, which gives the rating of 4 later checked on the server.
        stars.getChildAt(3).performClick()
        val chips = (sheet.findViewById<ViewGroup>(R.id.flChipContainer).getChildAt(0) as ChipGroup)
        val names = (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() }
        // Fixing the label order here makes the two clicks below pick those exact tags.
        assertEquals(listOf("Polite", "On time"), names)
        (chips.getChildAt(0) as Chip).performClick()
        (chips.getChildAt(1) as Chip).performClick()

        sheet.findViewById<View>(R.id.bRateDriver).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.text_rating_successful) }
        assertEquals(4, backend.server.order(no)["rating"].asInt)
        assertEquals(listOf("Polite", "On time"), backend.server.order(no)["rating_tags"].asJsonArray.map { it.asString })

        val playStore = home.findViewById<View>(R.id.bsRatePlayStore)
        // There is no wait here: the store sheet must already be expanded by the time the success
        // toast has shown.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(playStore).state)
        playStore.findViewById<View>(R.id.bYesFeedback).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(home.getString(R.string.ralmedex_play_store_link), store.dataString)
        // The flag is compared with == true so that a null value also fails the check.
        assertTrue(StorageUtils.getHasRatedPlayStore() == true)
    }
}
