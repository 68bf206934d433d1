/*
 * Covers the log-in screen reached from the landing page's button. Correct credentials store the
 * user and restart into MainActivity as a new login. A wrong password leaves the form usable and
 * shows the server's message. The forgot-password dialog sends reset emails that the fake server
 * records per address. Each test creates its account with createUser rather than signing in,
 * because the screen must begin signed out; the first argument is peer or biz, and with biz the
 * reset asks which account to use.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.ExitRule
import testing.idleMain
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class LogInTest {
    @get:Rule
    val backend = BackendRule()
    @get:Rule
    val exit = ExitRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The log-in screen as the landing page's button opens it. */
    private fun openLogIn(): LogIn {
        val landing = Robolectric.buildActivity(LandingPage::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        landing.findViewById<android.view.View>(R.id.bLogIn).performClick()
        // Drains the main looper so the start issued by the click is recorded before it is read.
        idleMain()
        // Builds LogIn from the intent the landing page actually started.
        return Robolectric.buildActivity(LogIn::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    private fun LogIn.submit(email: String, password: String) {
        findViewById<EditText>(R.id.etEmailAddress).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<android.view.View>(R.id.bLogIn).performClick()
    }

    @Test
    fun logInWithEmailAndPasswordStartsTheHomeScreenAsANewLogin() {
        backend.server.createUser("peer", "Jane Wanjiru", "jane@example.com", "+254712345678", "secret12", "KE")
        val logIn = openLogIn()

        logIn.submit("jane@example.com", "secret12")
        // A successful login ends by exiting, so ExitRule's status marks the flow as finished.
        waitUntil { exit.status != null }

        val home = shadowOf(logIn).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The default of false means a missing isNewLogin extra fails the check.
        assertTrue(home.getBooleanExtra("isNewLogin", false))
        // FLAG_ACTIVITY_CLEAR_TASK makes MainActivity the root, with the landing and log-in
        // screens no longer behind it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("+254712345678", StorageUtils.getUser()!!.phoneNumber)
    }

    @Test
    fun aWrongPasswordShowsTheServersReasonAndKeepsTheForm() {
        backend.server.createUser("peer", "Jane Wanjiru", "jane@example.com", "+254712345678", "secret12", "KE")
        val logIn = openLogIn()

        logIn.submit("jane@example.com", "wrong-one")
        waitUntil { ShadowToast.getLatestToast() != null }

        // The server's reason must be the most recent toast.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowToast.showedToast("Log-in failed")) // not the same text twice
        assertTrue(logIn.findViewById<EditText>(R.id.etEmailAddress).isEnabled)
        // On failure nothing is stored and no other screen is started.
        assertNull(StorageUtils.getUser())
        assertNull(shadowOf(logIn).nextStartedActivity)
    }

    @Test
    fun aForgottenPasswordSendsTheResetEmail() {
        backend.server.createUser("peer", "Jane Wanjiru", "jane@example.com", "+254712345678", "secret12", "KE")
        val logIn = openLogIn()

        logIn.findViewById<android.view.View>(R.id.tvForgotPassword).performClick()
        // The reset form is a dialog, found as the most recently shown one.
        val dialog = ShadowDialog.getLatestDialog()
        // Choosing personal here decides which account's reset the server sends, as the message
        // wording checked below shows.
        dialog.findViewById<RadioButton>(R.id.rbPersonalAccount).performClick()
        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("jane@example.com")
        dialog.findViewById<android.view.View>(R.id.bResetPassword).performClick()
        // Waiting for the dialog to close lets the reset request finish before the toast and the
        // message are read.
        waitUntil { !dialog.isShowing }

        assertEquals(app.getString(R.string.text_login_email_sent), ShadowToast.getTextOfLatestToast())
        // lastMessageTo gives the latest message recorded for that address; its opening words tell
        // which account was reset.
        assertTrue(backend.server.lastMessageTo("jane@example.com")!!.startsWith("Reset the password of your personal account"))
    }

    @Test
    fun aResetForAnEmailWithTwoAccountsAsksWhichOne() {
        // Created as biz; with this account, the reset below asks which account is meant.
        backend.server.createUser("biz", "Jane Wanjiru", "jane@example.com", "+254712345678", "secret12", "KE")
        val logIn = openLogIn()

        logIn.findViewById<android.view.View>(R.id.tvForgotPassword).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("not-an-email")
        dialog.findViewById<android.view.View>(R.id.bResetPassword).performClick()
        // not-an-email is refused on the form, with the error set on the field, before anything is
        // sent.
        assertEquals(app.getString(R.string.text_error_email), dialog.findViewById<EditText>(R.id.etEmailAddress).error)

        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("jane@example.com")
        dialog.findViewById<android.view.View>(R.id.bResetPassword).performClick()
        // For this address nothing is sent at first; a second dialog asks which account, and the
        // test waits until it has replaced the reset dialog as the latest.
        waitUntil { ShadowDialog.getLatestDialog() != dialog }
        val choice = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertNull(backend.server.lastMessageTo("jane@example.com"))
        // The negative button picks the business account, as the message below confirms.
        choice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }

        assertTrue(backend.server.lastMessageTo("jane@example.com")!!.startsWith("Reset the password of your business account"))
    }

    @Test
    fun aResetForAnEmailWithTwoAccountsCanBeForThePersonalOne() {
        backend.server.createUser("biz", "Jane Wanjiru", "jane@example.com", "+254712345678", "secret12", "KE")
        val logIn = openLogIn()

        logIn.findViewById<android.view.View>(R.id.tvForgotPassword).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etEmailAddress).setText("jane@example.com")
        dialog.findViewById<android.view.View>(R.id.bResetPassword).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != dialog }
        val choice = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Here the positive button is pressed, which leads to the personal account reset.
        choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }

        assertTrue(backend.server.lastMessageTo("jane@example.com")!!.startsWith("Reset the password of your personal account"))
    }
}
