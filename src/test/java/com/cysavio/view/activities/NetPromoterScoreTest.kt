/*
 * Checks the three-page survey screen for a business account. Moving on without a rating shows a
 * toast. Choosing 9 among the rating views opens the feedback page. Completing the survey sends
 * the score to the server before the screen closes with its success message.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.runUntil

@RunWith(RobolectricTestRunner::class)
class NetPromoterScoreTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun aRatingIsRequiredThenABusinessAccountsScoreReachesTheServer() {
        // The signed-in account is of kind biz; its userId is used below to read the server
        // record.
        val user = backend.signIn("biz")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // MainActivity.openNps: Intent(this, NetPromoterScore::class.java)
        val screen = Robolectric.buildActivity(NetPromoterScore::class.java, Intent(app, NetPromoterScore::class.java)).setup().get()

        screen.findViewById<View>(R.id.btnNextToSecondPage).performClick()
        assertEquals(app.getString(R.string.text_rate_nps_survey), ShadowToast.getTextOfLatestToast())
        val ratings = screen.findViewById<ViewGroup>(R.id.fistPageLayout)
        (0 until ratings.childCount).map { ratings.getChildAt(it) as TextView }.first { it.text == "9" }.performClick()
        screen.findViewById<View>(R.id.btnNextToSecondPage).performClick()
        assertTrue(screen.findViewById<View>(R.id.constraintSecond).isShown)
        screen.findViewById<EditText>(R.id.editTextFeedback).setText("Fast riders")
        screen.findViewById<View>(R.id.btnNextToLastPage).performClick()
        screen.findViewById<View>(R.id.btnCompleteSurvey).performClick()

        // the screen stays for the server's answer, then closes with its message
        runUntil { screen.isFinishing }
        assertEquals(app.getString(R.string.text_survey_submitted_successfully), ShadowToast.getTextOfLatestToast())
        // The server's account record must hold the chosen rating, 9, as nps_score.
        assertEquals(9, backend.server.account(user.userId!!.toInt())["nps_score"].asInt)
    }
}
