/*
 * Walks a first-time Facebook user through the landing page. GraphRequest.users and
 * LoginManager.nextResult are primed with a profile and a login result. The login button then
 * leads to the verify_phone_number fragment, where a Kenyan number is verified with the code the
 * fake server recorded. The flow then ends with MainActivity started. The final checks read the
 * stored user to confirm that the Facebook name, the verified phone and the picked country were
 * all kept.
 */
package com.cysavio.view.activities

import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ralmedex.co.ke.sendyy.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.ExitRule
import testing.pickCountry
import testing.waitUntil

/** The Facebook button of the landing page, for someone new: Facebook profile, phone check, sign-up, log-in. */
@RunWith(RobolectricTestRunner::class)
class FacebookLogInTest {
    @get:Rule
    val backend = BackendRule()
    @get:Rule
    val exit = ExitRule()

    @Test
    fun aNewFacebookUserVerifiesAPhoneAndIsSignedUpAndLoggedIn() {
        // Keyed by 10001, the same user id given to the AccessToken below.
        GraphRequest.users["10001"] = JSONObject().put("id", "10001").put("name", "Jane Wanjiru")
            .put("email", "jane@example.com").put("picture", JSONObject().put("data", JSONObject().put("url", "https://example.com/jane.png")))
        LoginManager.getInstance().nextResult = LoginResult(AccessToken("fb-token", "10001"))
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val landing = Robolectric.buildActivity(LandingPage::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

        landing.findViewById<View>(R.id.loginButton).performClick()
        // The fragment appears only after the login result has been handled, so the test waits
        // until its view exists before reading it.
        waitUntil { landing.supportFragmentManager.findFragmentByTag("verify_phone_number")?.view != null }
        val verify = landing.supportFragmentManager.findFragmentByTag("verify_phone_number")!!.requireView()
        verify.findViewById<View>(R.id.pickCountryLayout).performClick()
        pickCountry("Kenya")
        verify.findViewById<EditText>(R.id.etPhoneNumber).setText("0712345678")
        verify.findViewById<View>(R.id.btnSend).performClick()
        // The code-entry section becomes visible only once the code has been sent.
        waitUntil { verify.findViewById<View>(R.id.ll_sign_up_verification).visibility == View.VISIBLE }
        verify.findViewById<EditText>(R.id.et_sign_up_otp).setText(backend.server.lastCodeSentTo("+254712345678"))
        verify.findViewById<View>(R.id.bt_sign_up_submit_otp).performClick()
        // The flow ends by exiting, which ExitRule records in status; once it is set, the home
        // screen start has been issued.
        waitUntil { exit.status != null }

        assertEquals(MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        val user = StorageUtils.getUser()!!
        assertEquals("Jane Wanjiru", user.name)
        assertEquals("+254712345678", user.phoneNumber)
        // The profile carried no country, so KE can only come from the picker choice.
        assertEquals("KE", user.countryCode)
    }
}
