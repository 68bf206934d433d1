package com.cysavio.utilities

import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.BrokerRule
import testing.openHome
import testing.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackingUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    private fun rider(sim: String, lat: Double, lng: Double, vendorType: Int = 1) =
        """{"sim_card_sn":"$sim","lat":$lat,"lng":$lng,"vendor_type":$vendorType,"rider_id":7,"name":"Otieno","busy":false,"active":true}"""

    @Test
    fun onlyTheTenVehiclesNearestTheMapCentreStayShown() {
        backend.signIn()
        val home = openHome().get()
        // eleven riders, each nearer the camera's centre than the one before: the first is dropped
        for (i in 0..10) {
            home.trackingUtils!!.processDriverData(JsonParser().parse(rider("sim$i", -1.2864, 36.8172 + 0.01 * (11 - i))).asJsonObject)
        }
        val markers = home.googleMap!!.markers
        assertEquals((0..10).map { "sim$it" }, markers.map { it.tag })
        assertEquals((1..10).map { "sim$it" }, markers.filter { it.isVisible }.map { it.tag })
    }
}
