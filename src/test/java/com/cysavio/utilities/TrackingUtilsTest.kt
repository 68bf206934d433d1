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
    fun nearbyVehiclesFromTheBrokerAreShownOnTheHomeMapAndFollowTheirRiders() {
        backend.signIn()
        val map = openHome().get().googleMap!!

        broker.publish("partners/location", rider("8925401", -1.2870, 36.8180))
        waitUntil { map.markers.size == 1 }
        broker.publish("partners/location", rider("8925402", -1.2800, 36.8100, vendorType = 3))
        waitUntil { map.markers.size == 2 }
        val bike = map.markers.first { it.tag == "8925401" }
        assertEquals(LatLng(-1.2870, 36.8180), bike.position)
        assertTrue(bike.isVisible)
        assertEquals(1f, bike.alpha)

        // the rider's next position moves the same marker there
        broker.publish("partners/location", rider("8925401", -1.2900, 36.8200))
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Math.abs(bike.position.latitude + 1.29) < 1e-9 && Math.abs(bike.position.longitude - 36.82) < 1e-9
        }
        assertEquals(2, map.markers.size)
    }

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
