package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.api.interceptors.BackendHostInterceptor
import backend.BackendServer
import com.cysavio.view.activities.LandingPage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testing.BrokerRule
import java.io.File

/**
 * The program's start, as its host does it: the backend stand-in on 127.0.0.1 and the MQTT broker
 * beside it (the riders' positions, `sendyy.mqtt`), then the launcher activity from the manifest.
 * Prints the texts the screen shows and writes a screenshot to target/start/. Run with
 * `mvn -B test -Pstart` (not part of the test suite).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val broker = BrokerRule()

    @Test
    fun start() {
        val server = BackendServer().start().publishTo(broker.url)
        System.setProperty(BackendHostInterceptor.SETTING, server.url())
        println("backend stand-in: ${server.url()}, MQTT broker: ${broker.url}")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LandingPage::class.java, launcher).setup().visible().get()
        show("launcher (${activity.javaClass.simpleName})", activity.window.decorView)
        server.stop()
    }

    private fun show(name: String, root: View) {
        println("== $name shows:")
        texts(root).forEach { println("  $it") }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/screen.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
