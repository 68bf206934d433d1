package com.cysavio.utilities

import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.BrokerRule
import testing.hasMarker
import testing.openHome
import testing.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackingUtilsTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun ridersNearTheDeviceShowOnTheHomeMapTheTenNearestKeptAndFollowTheirMoves() {
        backend.signIn()
        val server = backend.server.publishTo(broker.url)
        // ten riders east of the device, each farther than the one before, and one far away
        val near = (1..10).map { server.addRider("Rider $it", "+2547000000%02d".format(it), "KDA $it", 1, -1.2864, 36.8172 + 0.002 * it) }
        val far = server.addRider("Far", "+254700000099", "KDB 1", 1, -1.2864, 37.5)
        val map = openHome().get().googleMap!!
        fun shown() = map.markers.filter { it.isVisible }.map { it.tag }.toSet()
        waitUntil { shown() == near.map { "SIM$it" }.toSet() }

        broker.publish("partners/location", "not a position") // ignored: the reports after it still arrive
        server.moveRider(far, -1.2864, 36.8172) // to the device: the farthest of the ten drops out
        server.moveRider(near[0], -1.2850, 36.8180)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            shown() == (near.dropLast(1) + far).map { "SIM$it" }.toSet() && map.hasMarker("SIM${near[0]}", LatLng(-1.2850, 36.8180))
        }
    }
}
