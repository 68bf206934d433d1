package com.cysavio.view.fragments

import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cysavio.view.activities.LandingPage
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
import testing.idleMain
import testing.pickCountry
import testing.waitUntil

/** The phone check as the landing page opens it (the number typed in the dialog). */
@RunWith(RobolectricTestRunner::class)
class VerifyPhoneNumberDialogTest {
    @get:Rule
    val backend = BackendRule()
    /**
     * Used only to resolve the string resources the toasts are compared with.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun aPhoneIsVerifiedWithTheTextedCodeAfterShortAndWrongOnesAreRefused() {
        val landing = Robolectric.buildActivity(LandingPage::class.java).setup().get()
        var verified: String? = null
        landing.verifyPhoneNumberListener = object : VerifyPhoneNumberDialog.PhoneNumberListener {
            override fun onPhoneNumber(phoneNumber: String?) { verified = phoneNumber }
        }
        VerifyPhoneNumberDialog.newInstance(null, true).show(landing.supportFragmentManager, "verify_phone_number")
        idleMain()
        // The dialog is found by the tag it was shown with; the idleMain before it lets the
        // transaction commit so its view exists.
        val dialog = landing.supportFragmentManager.findFragmentByTag("verify_phone_number")!!.requireView()
        fun click(id: Int) = dialog.findViewById<View>(id).performClick()
        val code = dialog.findViewById<EditText>(R.id.et_sign_up_otp)

        dialog.findViewById<View>(R.id.pickCountryLayout).performClick()
        pickCountry("Kenya")
        dialog.findViewById<EditText>(R.id.etPhoneNumber).setText("71234")
        click(R.id.btnSend)
        // A five-digit number is refused right after the click, so the toast is read without
        // waiting.
        assertEquals(app.getString(R.string.text_error_phone_number), ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.etPhoneNumber).setText("712345678")
        click(R.id.btnSend)
        waitUntil { dialog.findViewById<View>(R.id.ll_sign_up_verification).visibility == View.VISIBLE }
        // With Kenya picked, the typed 712345678 goes out as +254712345678. The !! fails the test
        // if the backend recorded no code for that number.
        val sent = backend.server.lastCodeSentTo("+254712345678")!!

        click(R.id.bt_sign_up_submit_otp)
        assertEquals(app.getString(R.string.text_enter_otp), ShadowToast.getTextOfLatestToast())
        code.setText("12")
        click(R.id.bt_sign_up_submit_otp)
        assertEquals(app.getString(R.string.text_enter_full_otp), ShadowToast.getTextOfLatestToast())
        // Picks a four-digit code that never equals the sent one: 1111 when the sent code is 0000,
        // and 0000 otherwise.
        code.setText(if (sent == "0000") "1111" else "0000")
        click(R.id.bt_sign_up_submit_otp)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.text_otp_failed) }
        // A wrong code leaves the dialog added, so the user can try again.
        assertTrue(landing.supportFragmentManager.findFragmentByTag("verify_phone_number")!!.isAdded)

        code.setText(sent)
        click(R.id.bt_sign_up_submit_otp)
        // The listener set on the landing page receives the number only once the right code is
        // accepted.
        waitUntil { verified != null }
        assertEquals("+254712345678", verified)
        waitUntil { landing.supportFragmentManager.findFragmentByTag("verify_phone_number") == null }
    }
}
