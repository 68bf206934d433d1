/*
 * Checks that a language chosen through LocaleManager reaches both the app's configuration and
 * outgoing requests. Each case sets a locale, then sends a request through an OkHttp client
 * carrying the app's AcceptLanguageInterceptor and reads the header that was added.
 */
package app.locale.manager

import androidx.test.core.app.ApplicationProvider
import app.api.interceptors.AcceptLanguageInterceptor
import com.yariksoffice.lingver.Lingver
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun restore() {
        // The locale applies to the whole process, so it is reset to US after each test to leave
        // later tests on a known locale.
        Lingver.getInstance().setLocale(app, Locale.US)
    }

    /** The Accept-Language header a request leaves with, through the app's interceptor. */
    private fun acceptLanguage(): String? {
        var sent: String? = null
        // Interceptors run in the order they are added, so this second one sees the header set by
        // the app's interceptor; it answers with a made-up 200, so nothing goes over the network.
        val client = OkHttpClient.Builder().addInterceptor(AcceptLanguageInterceptor()).addInterceptor { chain ->
            sent = chain.request().header("Accept-Language")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("{}".toResponseBody()).build()
        }.build()
        // The response is closed so that its body is released.
        client.newCall(Request.Builder().url("http://127.0.0.1/").build()).execute().close()
        return sent
    }

    @Test
    fun theChosenLanguageAndCountryAreAppliedAndSentAsAcceptLanguage() {
        LocaleManager.getInstance().setLocale(app, "fr", "CI")
        assertEquals("fr_CI", acceptLanguage())
        assertEquals(Locale("fr", "CI"), app.resources.configuration.locales[0])

        // An empty country leaves only the language, so the header is "en".
        LocaleManager.getInstance().setLocale(app, "en", "")
        assertEquals("en", acceptLanguage())
    }
}
