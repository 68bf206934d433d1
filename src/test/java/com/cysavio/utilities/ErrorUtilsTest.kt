/*
 * Checks which text ErrorUtils.processError returns for each kind of failure. An HTTP error's JSON
 * message is used when present. The generic string is used when the body has no message or is not
 * an object. Connectivity failures give the internet string, and an ApiException gives its own
 * message, or the generic string when it has none or the error is null.
 */
package com.cysavio.utilities

import com.cysavio.classes.RalmedexApplication
import com.ralmedex.co.ke.sendyy.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorUtilsTest {
    /**
     * Expected texts come from the app's string resources, so the checks follow the resources
     * rather than fixed wording.
     */
    private fun text(id: Int) = RalmedexApplication.appContext.getString(id)

    /**
     * Wraps the body in a Retrofit 400 response; only the body differs between cases.
     */
    private fun httpError(body: String) =
        HttpException(Response.error<Any>(400, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun httpErrorShowsTheBodysMessageElseTheGenericText() {
        assertEquals("Wrong password", ErrorUtils.processError(httpError("""{"status":false,"message":"Wrong password"}""")))
        assertEquals(text(R.string.text_generic_error), ErrorUtils.processError(httpError("""{"status":false}""")))
        assertEquals(text(R.string.text_generic_error), ErrorUtils.processError(httpError("[1]")))
    }

    @Test
    fun connectionFailuresShowTheInternetText() {
        assertEquals(text(R.string.text_internet_error), ErrorUtils.processError(NoConnectivityException()))
        assertEquals(text(R.string.text_internet_error), ErrorUtils.processError(java.net.UnknownHostException()))
    }

    @Test
    fun apiExceptionKeepsItsMessageAndDefaultsToGeneric() {
        assertEquals("Card declined", ErrorUtils.processError(ApiException("Card declined")))
        assertEquals(text(R.string.text_generic_error), ErrorUtils.processError(ApiException()))
        assertEquals(text(R.string.text_generic_error), ErrorUtils.processError(null))
    }
}
