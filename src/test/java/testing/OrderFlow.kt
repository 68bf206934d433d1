package testing

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.LocationSuggestionAdapter
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

val WESTLANDS = Place("westlands", "Westlands", LatLng(-1.2676, 36.8108), "Nairobi")
val KAREN = Place("karen", "Karen", LatLng(-1.3197, 36.7076), "Nairobi")
val KILIMANI = Place("kilimani", "Kilimani", LatLng(-1.2921, 36.7836), "Nairobi")

/** The view and all the views under it. */
fun View.allViews(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** The text of the text view [id] under the view. */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Types into a field the user can see. */
fun View.type(id: Int, text: String) = findViewById<EditText>(id).run { assertTrue(isShown); setText(text) }

/** Taps a list row that answers touches (RecyclerTouchListener): down and up over it, then the double-tap wait. */
fun RecyclerView.tapRow(position: Int) {
    runFrames(this, Duration.ofMillis(100))
    val row = layoutManager!!.findViewByPosition(position)!!
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50L))
}

/** Types the place's name into the field (one the user can see) as a user does, waits for its suggestion in the list and taps it. */
fun EditText.pickPlace(place: Place, list: RecyclerView) {
    if (GeoDataClient.places.none { it.id == place.id }) GeoDataClient.places += place
    assertTrue(isShown)
    setText(place.name)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    val adapter = list.adapter as LocationSuggestionAdapter
    fun at() = (0 until adapter.itemCount).firstOrNull { adapter.getItem(it)?.placeId == place.id }
    waitUntil { at() != null && list.isShown }
    list.tapRow(at()!!)
}

/** From the home screen (cvPickup) to EnterLocations; gives its view. */
fun MainActivity.enterLocations(): View {
    findViewById<View>(R.id.cvPickup).performClick()
    idleMain()
    return bottomSheetUtils!!.enterLocationsFragment!!.requireView()
}

/** EnterLocations' pick-up and drop-off typed and chosen; gives its view ([enter]: opened from the home screen unless given). */
fun MainActivity.enterPlaces(from: Place = WESTLANDS, to: Place = KAREN, enter: View = enterLocations()): View {
    val list = enter.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
    enter.findViewById<EditText>(R.id.etPickup).pickPlace(from, list)
    enter.findViewById<EditText>(R.id.etDestination).pickPlace(to, list)
    return enter
}

/** Waits for the Order sheet's prices (a vehicle chosen); gives its view. */
fun MainActivity.awaitPrices(): View {
    waitUntil { bottomSheetUtils!!.orderFragment!!.getSelectedVendor() != null }
    return bottomSheetUtils!!.orderFragment!!.requireView()
}

/** From the home screen (or the given EnterLocations [enter]) to the Order sheet for the two places and the size. */
fun MainActivity.orderSheet(from: Place = WESTLANDS, to: Place = KAREN, size: Int = R.id.llSmall, enter: View = enterLocations()): View {
    enterPlaces(from, to, enter).findViewById<View>(size).performClick()
    return awaitPrices()
}

/** The Order sheet's bPlaceOrder: the OrderForm, laid out; gives its view. */
fun MainActivity.orderForm(): View {
    bottomSheetUtils!!.orderFragment!!.requireView().findViewById<View>(R.id.bPlaceOrder).performClick()
    return bottomSheetUtils!!.orderFormFragment!!.requireView().also { runFrames(it) }
}

/** The OrderForm's bPlaceOrder, then the confirmation's btnConfirmOrder. */
fun View.confirmOrderForm() {
    findViewById<View>(R.id.bPlaceOrder).performClick()
    if (findViewById<View>(R.id.clOrderConfirmationDetails).isShown) findViewById<View>(R.id.btnConfirmOrder).performClick()
}

/** The Order sheet's bPlaceOrder, the OrderForm [fill]ed, then its confirmation. */
fun MainActivity.confirmOrder(fill: (View) -> Unit = {}) = orderForm().run { fill(this); confirmOrderForm() }

/** Taps the vehicle's row in the Order sheet's price lists. */
fun View.tapVehicle(name: String) {
    runFrames(this)
    for (list in allViews().filter { it.id == R.id.recyclerView }.map { it as RecyclerView }) for (i in 0 until list.childCount)
        if (list.getChildAt(i).text(R.id.tvVendorName) == name) return list.tapRow(list.getChildAdapterPosition(list.getChildAt(i)))
    throw AssertionError("$name is not offered")
}

/** Opens PaymentMethods from the row (the order sheets' payment row), taps the method there and returns to the home screen. */
fun ActivityController<MainActivity>.choosePayment(row: View, method: Int) {
    row.performClick()
    pause()
    val screen = Robolectric.buildActivity(PaymentMethods::class.java, shadowOf(get()).nextStartedActivity).setup().get()
    waitUntil { screen.findViewById<View>(method).isShown }
    screen.findViewById<View>(method).performClick()
    resume()
}

/** Answers the open date picker with the day [days] from today, then each time picker that follows; gives that day at the first time. */
fun pickDate(days: Int, vararg times: Pair<Int, Int>): Calendar {
    val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, times[0].first); set(Calendar.MINUTE, times[0].second) }
    (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
        updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    for ((hour, minute) in times) {
        idleMain()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }
    idleMain()
    return day
}

/** The time as the backend keeps it (UTC), to the minute. */
fun Calendar.utcMinute(): String = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(time)

/** The order the app placed last, once it is on the server (the clock running: a payment's polls place it). */
fun BackendRule.placedOrder(): JsonObject {
    runUntil { server.lastOrderNo() != null }
    return server.order(server.lastOrderNo())
}
