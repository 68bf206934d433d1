/*
 * Exercises the change-password screen opened from the profile menu. A valid change must close the
 * screen and swap which password the server accepts. Bad input is rejected on the form, and a
 * wrong old password shows the server's own message. openFromProfile reuses the intent Profile
 * started, submit fills the three fields and clicks, and logIn asks the server directly so results
 * are checked against the backend, not the UI.
 */
package com.cysavio.view.activities

import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.cysavio.model.UserItem
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ChangePasswordTest {
    @get:Rule
    val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun openFromProfile(): ChangePassword {
        val profile = Robolectric.buildActivity(Profile::class.java).setup().get()
        profile.chooseMenuItem(R.id.mChangePassword)
        return Robolectric.buildActivity(ChangePassword::class.java, shadowOf(profile).nextStartedActivity).setup().get()
    }

    private fun ChangePassword.submit(old: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.etOldPassword).setText(old)
        findViewById<EditText>(R.id.etNewPassword).setText(new)
        findViewById<EditText>(R.id.etConfirmNewPassword).setText(confirm)
        findViewById<android.view.View>(R.id.bChangePassword).performClick()
    }

    /**
     * Returns only the login result status, so a refused password shows up as
     * ResultStatus.ERRORMESSAGE that tests compare directly.
     */
    private fun logIn(password: String) = OrderViewModel(app).loginUser(UserItem("jane@example.com"), password).await().status

    @Test
    fun theNewPasswordSignsInAndTheOldOneNoLonger() {
        backend.signIn()
        val screen = openFromProfile()
        screen.submit("secret12", "fresh-pass9", "fresh-pass9")
        // The change is answered asynchronously; the screen finishing is the signal that it went
        // through.
        waitUntil { screen.isFinishing }

        assertEquals(app.getString(R.string.text_change_password_success), ShadowToast.getTextOfLatestToast())
        assertEquals(ResultStatus.SUCCESS, logIn("fresh-pass9"))
        // The account's starting password, secret12, must now be refused.
        assertEquals(ResultStatus.ERRORMESSAGE, logIn("secret12"))
    }

    @Test
    fun theFormIsRefusedBeforeSendingAndAWrongOldPasswordShowsTheServersReason() {
        backend.signIn()
        val screen = openFromProfile()
        val confirm = screen.findViewById<EditText>(R.id.etConfirmNewPassword)

        // The three local checks are hit in turn: a too-short new password, a new password equal
        // to the old one, and a confirmation differing by one character, each reported on a field
        // or in a toast.
        screen.submit("secret12", "short", "short")
        assertEquals(app.getString(R.string.text_error_password), screen.findViewById<EditText>(R.id.etNewPassword).error)
        screen.submit("secret12", "secret12", "secret12")
        assertEquals(app.getString(R.string.text_old_password_same_new_password), ShadowToast.getTextOfLatestToast())
        screen.submit("secret12", "fresh-pass9", "fresh-pass8")
        assertEquals(app.getString(R.string.text_change_password_mismatch_error), confirm.error)

        // Here the toast text comes from the server, and afterwards the screen stays open and the
        // original password still logs in.
        screen.submit("wrong-one", "fresh-pass9", "fresh-pass9")
        waitUntil { ShadowToast.getTextOfLatestToast() == "The current password is wrong" }
        assertFalse(screen.isFinishing)
        assertEquals(ResultStatus.SUCCESS, logIn("secret12"))
    }
}
