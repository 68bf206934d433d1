package testing

import android.Manifest
import android.app.Application
import android.location.Location
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cysavio.utilities.StorageUtils
import com.cysavio.view.activities.LandingPage
import com.cysavio.view.activities.MainActivity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.math.abs

val NAIROBI = LatLng(-1.2864, 36.8172)

/** Puts the device at the point: the fix the fused location stand-in reports to the app. */
fun setDeviceLocation(at: LatLng) {
    LocationServices.FusedLocationApi.setMockLocation(null, Location("gps").apply {
        latitude = at.latitude
        longitude = at.longitude
        accuracy = 5f
        time = System.currentTimeMillis()
    })
}

/**
 * Opens the app from the launcher for the signed-in user (LandingPage routes to MainActivity) with
 * the location permission granted and the device at the point; returns once the map is ready and the
 * initial data (rider_details, then running_balance) has loaded and the loading dialog is gone.
 */
fun openHome(at: LatLng = NAIROBI): ActivityController<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // INTERNET is granted on installing (the host doesn't), the location by the user
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION)
    setDeviceLocation(at)
    // The home screen saves its copy of the user once the running balance comes: marked here, the mark is gone when it has come
    StorageUtils.saveUser(StorageUtils.getUser()!!.apply { runningBalance = Int.MIN_VALUE })
    val landing = Robolectric.buildActivity(LandingPage::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(landing).nextStartedActivity).setup()
    waitUntil { home.get().googleMap != null && StorageUtils.getCityCode() != null && StorageUtils.getUser()!!.runningBalance != Int.MIN_VALUE }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    return home
}

/** A marker with the tag (a rider's SIM serial) is at the point, within the rounding a marker's move leaves. */
fun GoogleMap.hasMarker(tag: String, at: LatLng) =
    markers.any { it.tag == tag && abs(it.position.latitude - at.latitude) < 1e-9 && abs(it.position.longitude - at.longitude) < 1e-9 }

/** Runs the main looper frame by frame for the time, letting the view drive its own animation (a drawer sliding open). */
fun runFrames(view: View, time: Duration = Duration.ofMillis(600)) {
    repeat((time.toMillis() / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        view.computeScroll()
    }
}
