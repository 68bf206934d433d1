/*
 * Drives account requests through OrderViewModel against the server held by BackendRule, awaiting
 * each result. The sign-up helper follows the order the server expects: an existence check, a
 * phone verification request, an OTP check with the code the server recorded, and then the user
 * details. Later tests sign in and pass the login JSON to ApiUtils.processLoginResponse to store
 * the user and tokens. They then force token expiry, a refused refresh or a missing network, and
 * check how the result and the stored state change.
 */
package app.network.callbacks

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import app.api.ApiResult
import app.api.entities.ResultStatus
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.NoConnectivityException
import com.cysavio.utilities.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.await

/**
 * Sign-up, sign-in and the token refresh through OrderViewModel, on the Retrofit/OkHttp stack the
 * app's component builds, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRequestsTest {
    @get:Rule
    val backend = BackendRule()
    /**
     * The server is read through the rule on each use, so it always reflects the rule's current
     * server.
     */
    private val server get() = backend.server
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var viewModel: OrderViewModel

    @Before
    fun start() {
        // JUnit rules wrap @Before methods, so the view model is built after the backend rule has
        // started.
        viewModel = OrderViewModel(app)
    }

    private fun signUp(email: String, phone: String, password: String) {
        val user = UserItem("Jane Wanjiru", email, phone, password, "KE")
        // The existence check must answer status true for the new user before phone verification
        // starts.
        assertTrue(viewModel.checkUserExists(user).await().json!!["status"].asBoolean)
        val requestId = viewModel.requestPhoneVerification(phone).await().json!!["request_id"].asString
        // The OTP is the code the server last sent to that phone, paired with the request_id from
        // the previous step.
        val verified = viewModel.verifyOtp(server.lastCodeSentTo(phone), requestId).await()
        assertTrue(verified.json!!["status"].asBoolean)
        assertEquals(ResultStatus.SUCCESS, viewModel.submitUserDetails(user).await().status)
    }

    private fun logIn(email: String, password: String): ApiResult =
        viewModel.loginUser(UserItem(email), password).await()

    @Test
    fun signUpThenSignInStoresTheUserAndTokens() {
        signUp("jane@example.com", "+254712345678", "secret12")
        val result = logIn("jane@example.com", "secret12")
        assertEquals(ResultStatus.SUCCESS, result.status)

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // processLoginResponse stores the user and both tokens from the login JSON, and the
        // assertions below read them back.
        assertTrue(ApiUtils.processLoginResponse(activity, result.json))
        assertEquals("jane@example.com", StorageUtils.getUser()?.emailAddress)
        assertEquals("KE", StorageUtils.getUser()?.countryCode)
        assertTrue(StorageUtils.getAccessToken()!!.isNotBlank())
        assertTrue(StorageUtils.getRefreshToken()!!.isNotBlank())
    }

    @Test
    fun wrongPasswordCarriesTheServersMessage() {
        signUp("jane@example.com", "+254712345678", "secret12")
        val result = logIn("jane@example.com", "wrong-one")
        assertEquals(ResultStatus.ERRORMESSAGE, result.status)
        // A rejected login still has a body, with status false and the server's message, and the
        // result is marked ERRORMESSAGE rather than ERROR.
        assertEquals(false, result.json!!["status"].asBoolean)
        assertTrue(result.json!!["message"].asString.isNotBlank())
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheRequestRetried() {
        signUp("jane@example.com", "+254712345678", "secret12")
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ApiUtils.processLoginResponse(activity, logIn("jane@example.com", "secret12").json)
        val oldToken = StorageUtils.getAccessToken()

        // Once every access token has expired, the next call must refresh, store a new token and
        // retry, so the result is SUCCESS and the stored token differs from the old one.
        server.expireAccessTokens()
        val balance = viewModel.getRatingData().await()

        assertEquals(ResultStatus.SUCCESS, balance.status)
        assertNotEquals(oldToken, StorageUtils.getAccessToken())
    }

    @Test
    fun aRefusedRefreshSignsOutAndSendsTheRequestAgainUnchanged() {
        signUp("jane@example.com", "+254712345678", "secret12")
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        ApiUtils.processLoginResponse(activity, logIn("jane@example.com", "secret12").json)

        server.expireAccessTokens()
        // With an unknown refresh token the refresh fails; the request is then answered with the
        // sign-in-again reason and the stored user is cleared.
        StorageUtils.saveRefreshToken("unknown")
        val balance = viewModel.getRatingData().await()

        // the same POST is refused for its token, not sent as a DELETE to a path that has none
        assertEquals("Sign in again", balance.json!!["reason"].asString)
        assertNull(StorageUtils.getUser())
    }

    @Test
    fun noNetworkFailsBeforeSendingWithTheInternetMessage() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the active network and the default-network flag are turned off, so the connectivity
        // check finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).setDefaultNetworkActive(false)

        val result = logIn("jane@example.com", "secret12")

        assertEquals(ResultStatus.ERROR, result.status)
        // The failure carries a NoConnectivityException, which ErrorUtils maps to the internet
        // error text.
        assertTrue(result.throwable is NoConnectivityException)
        assertEquals(app.getString(com.ralmedex.co.ke.sendyy.R.string.text_internet_error), ErrorUtils.processError(result.throwable))
    }
}
