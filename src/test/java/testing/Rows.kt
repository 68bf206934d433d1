package testing

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Types into a field the user can see. */
fun View.type(id: Int, text: String) = findViewById<EditText>(id).run { assertTrue(isShown); setText(text) }

/**
 * Waits, the clock running, for a shown list row with the text (scrolling the lists down as a user looks for it), then taps it
 * as a finger does: down and up, then the double-tap wait.
 */
fun View.tapRowWith(text: String) {
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
    var row: View? = null
    waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        row = all(this).firstOrNull { it.parent is RecyclerView && it.isShown && all(it).any { t -> t is TextView && t.text.toString() == text } }
        if (row == null) all(this).filter { it.isShown && it.canScrollVertically(1) }.forEach { it.scrollBy(0, it.height / 2) }
        row != null
    }
    val r = row!!
    val t = SystemClock.uptimeMillis()
    for ((action, at) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
        (r.parent as RecyclerView).dispatchTouchEvent(MotionEvent.obtain(t, at, action, r.left + r.width / 2f, r.top + r.height / 2f, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}
