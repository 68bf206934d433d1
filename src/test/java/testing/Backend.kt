package testing

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.api.interceptors.BackendHostInterceptor
import app.network.callbacks.OrderViewModel
import backend.BackendServer
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.StorageUtils
import com.google.android.gms.location.LocationServices
import io.paperdb.Paper
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the backend stand-in for one test and points the app's hosts at it.
 */
class BackendRule : ExternalResource() {
    val server = BackendServer()

    override fun before() {
        // Paper keeps the book of the first test's files directory for the whole run: start signed out.
        Paper.book().destroy()
        LocationServices.reset() // no device fix left from another test
        server.start()
        System.setProperty(BackendHostInterceptor.SETTING, server.url())
        // the home screen's broker client reaches no outside host: a closed local port unless a BrokerRule gives one
        if (System.getProperty("sendyy.mqtt") == null) System.setProperty("sendyy.mqtt", "tcp://127.0.0.1:1")
    }

    override fun after() {
        System.clearProperty(BackendHostInterceptor.SETTING)
        server.stop()
    }

    /** Makes an account on the server, then signs in through the app's own request and login handling. */
    fun signIn(kind: String = "peer", email: String = "jane@example.com", password: String = "secret12"): UserItem {
        server.createUser(kind, "Jane Wanjiru", email, "+254712345678", password, "KE")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val result = OrderViewModel(app).loginUser(UserItem(email), password).await()
        ApiUtils.processLoginResponse(Robolectric.buildActivity(Activity::class.java).get(), result.json)
        return StorageUtils.getUser()!!
    }
}

/** Runs the main looper until the work posted to it is done. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Waits (running the main looper) until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        idleMain()
        Thread.sleep(5)
    }
}

/** Waits, the clock running in steps of half a second (the app polls every 3 s), until the condition holds. */
fun runUntil(condition: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); condition() }

/** The first answer the screens observe (an error body comes before the error itself). */
fun LiveData<ApiResult>.await(): ApiResult {
    val seen = ArrayList<ApiResult>()
    observeForever { if (it.status != ResultStatus.LOADING) seen.add(it) }
    waitUntil { seen.isNotEmpty() }
    return seen.first()
}
