/*
 * Tests the sign-up form, opened for Kenya as SelectCountry opens it. Two shared steps drive it:
 * fillIn sets the account type, the text fields and the first currency row, and
 * verifyPhoneAndFinish taps Continue and enters the code the fake backend texted. It then waits
 * for the exit rule to see the app restart into MainActivity. The tests check which account is
 * stored as default (0 after a personal sign-up, 1 after a business one), the validation errors,
 * dial-code changes from the picker, and an email already in use being refused before any code is
 * sent.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.ExitRule
import testing.phoneDialogWithCodeSent
import testing.pickCountry
import testing.tapRow
import testing.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @get:Rule
    val backend = BackendRule()
    @get:Rule
    val exit = ExitRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The form as SelectCountry opens it for Kenya, once the currencies are offered. */
    private fun openForm(): SignUp {
        val signUp = Robolectric.buildActivity(SignUp::class.java,
            Intent(app, SignUp::class.java).putExtra("country_code", "KE")).setup().get()
        val currencies = signUp.findViewById<RecyclerView>(R.id.rvSelectDefaultCurrency)
        // Each poll lets 20 ms of main-looper time pass, until the currency list has bound both of
        // its rows.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); currencies.childCount == 2 }
        return signUp
    }

    private fun SignUp.fillIn(business: Boolean, email: String = "jane@example.com") {
        findViewById<View>(if (business) R.id.rbBusinessAccount else R.id.rbPersonalAccount).performClick()
        if (business) findViewById<EditText>(R.id.etBusinessName).setText("Wanjiru Traders")
        findViewById<EditText>(R.id.etName).setText("Jane Wanjiru")
        findViewById<EditText>(R.id.etEmailAddress).setText(email)
        findViewById<EditText>(R.id.etPhoneNumber).setText("712345678")
        findViewById<EditText>(R.id.etPassword).setText("secret12")
        // Tapping row 0 is enough, because the form only needs some currency to be selected.
        findViewById<RecyclerView>(R.id.rvSelectDefaultCurrency).tapRow(0)
    }

    /** Continue, then the code texted to the phone, until the app restarts into the home screen. */
    private fun SignUp.verifyPhoneAndFinish() {
        findViewById<View>(R.id.btVerifyUser).performClick()
        val verify = phoneDialogWithCodeSent()
        // The code is looked up under the full number: dial code +254 in front of the typed
        // 712345678.
        verify.findViewById<EditText>(R.id.et_sign_up_otp).setText(backend.server.lastCodeSentTo("+254712345678"))
        verify.findViewById<View>(R.id.bt_sign_up_submit_otp).performClick()
        waitUntil { exit.status != null }
        // The restart must be into MainActivity, not back to a sign-in screen.
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpAPersonalAccount() {
        openForm().apply { fillIn(business = false) }.verifyPhoneAndFinish()

        val user = StorageUtils.getUser()!!
        // Default account 0 goes with no stored business account, while the business test below
        // expects 1.
        assertEquals(0, StorageUtils.getDefaultAccount())
        assertEquals("Jane Wanjiru", user.name)
        assertEquals("+254712345678", user.phoneNumber)
        assertEquals("KE", user.countryCode)
        assertNull(StorageUtils.getBusinessAccount())
    }

    @Test
    fun signUpABusinessAccount() {
        openForm().apply { fillIn(business = true) }.verifyPhoneAndFinish()

        assertEquals(1, StorageUtils.getDefaultAccount())
        assertEquals("Wanjiru Traders", StorageUtils.getUser()!!.copName)
        assertEquals("Jane Wanjiru", StorageUtils.getPersonalAccount()!!.name)
    }

    @Test
    fun theCountryRowOpensThePickerAndThePickedCountrysDialCodeIsShown() {
        val signUp = openForm()
        // Kenya, the country the form was opened with, shows dial code +254 before any pick.
        assertEquals("+254", signUp.findViewById<TextView>(R.id.tvDialCode).text.toString())

        signUp.findViewById<View>(R.id.llPickCountry).performClick()
        pickCountry("Uganda")

        assertEquals("+256", signUp.findViewById<TextView>(R.id.tvDialCode).text.toString())
        assertEquals("UG", signUp.findViewById<TextView>(R.id.tvIsoCode).text.toString())
    }

    @Test
    fun everyInputErrorShowsAtOnce() {
        val signUp = openForm()
        // Continue on an empty form is tapped before any field is touched.
        signUp.findViewById<View>(R.id.btVerifyUser).performClick()

        // The missing account type is the only error shown as a toast, and no radio gets checked
        // by the failed attempt.
        assertEquals(app.getString(R.string.select_acc_type_promt), ShadowToast.getTextOfLatestToast())
        assertFalse(signUp.findViewById<RadioButton>(R.id.rbPersonalAccount).isChecked)
        assertEquals(app.getString(R.string.text_error_phone_number), signUp.findViewById<EditText>(R.id.etPhoneNumber).error)
        assertEquals(app.getString(R.string.text_error_name), signUp.findViewById<EditText>(R.id.etName).error)
        assertEquals(app.getString(R.string.text_error_email), signUp.findViewById<EditText>(R.id.etEmailAddress).error)
        assertEquals(app.getString(R.string.text_error_password), signUp.findViewById<EditText>(R.id.etPassword).error)
        assertEquals(View.VISIBLE, signUp.findViewById<View>(R.id.tvDefaultCurrencyNotSelected).visibility)

        signUp.findViewById<View>(R.id.rbBusinessAccount).performClick()
        signUp.findViewById<View>(R.id.btVerifyUser).performClick()
        // The business-name error only appears once the business account type is chosen.
        assertEquals(app.getString(R.string.text_bussiness_name_required), signUp.findViewById<EditText>(R.id.etBusinessName).error)
        // The phone-verification dialog never opened, so no code step began.
        assertNull(signUp.supportFragmentManager.findFragmentByTag("verify_phone_number"))
    }

    @Test
    fun anEmailInUseIsToldBeforeAnyCodeAndAPersonalRetryMakesAPersonalAccount() {
        backend.server.createUser("peer", "Jane Wanjiru", "jane@example.com", "+254700000001", "secret12", "KE")
        val signUp = openForm().apply { fillIn(business = true) }
        signUp.findViewById<View>(R.id.btVerifyUser).performClick()
        // The button comes back enabled once the backend has answered the email check.
        waitUntil { signUp.findViewById<View>(R.id.btVerifyUser).isEnabled }

        assertEquals(app.getString(R.string.text_error_acc_exists), ShadowToast.getTextOfLatestToast())
        assertNull(signUp.supportFragmentManager.findFragmentByTag("verify_phone_number"))
        // No code was texted to the new number.
        assertNull(backend.server.lastCodeSentTo("+254712345678"))

        // Another email, and a personal account this time: the business name typed before is not sent.
        signUp.fillIn(business = false, email = "jane.w@example.com")
        signUp.verifyPhoneAndFinish()
        assertEquals(0, StorageUtils.getDefaultAccount())
        assertNull(StorageUtils.getBusinessAccount())
    }
}
