/*
 * Draws and moves map markers for drivers reported as JSON updates, keyed by SIM card serial
 * number in two concurrent maps, one for DriverItem data and one for the matching Marker.
 * processDriverData is the entry point: with no tracked serial it stores each driver, trims the
 * set to the JSONConstants.maxDriverCount() drivers nearest the camera centre and draws the new
 * one. After trackDriver sets a serial, only that driver's updates are drawn and followed by the
 * camera. trackRiderLastLocationTime replays the last tracked update and reports its signal age.
 */
package com.cysavio.utilities

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.cysavio.model.DriverItem
import core.config.json.values.JSONConstants
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class TrackingUtils : ViewModel {
    private val activity: Activity
    private val googleMap: GoogleMap
    /**
     * Both maps use the serial as key, and each marker also stores the serial as its tag.
     */
    private val drivers = ConcurrentHashMap<String, DriverItem>()
    private val markers = ConcurrentHashMap<String, Marker>()
    var trackingSimCardSerialNumber: String? = null
    var currentOrderDriver: JsonObject? = null

    constructor(activity: Activity, googleMap: GoogleMap) {
        this.activity = activity
        this.googleMap = googleMap

    }

    private fun filterVehicles(simCardSerialNumber: String?) {
        val centerLocation = googleMap.cameraPosition.target
        // keep only the drivers closest to the map centre
        if (drivers.size > JSONConstants.maxDriverCount() && centerLocation != null) {
            val sortedDrivers = Utils.sortDriversByDistance(centerLocation, drivers)
            for (i in JSONConstants.maxDriverCount() until sortedDrivers.size) {
                removeVehicle(sortedDrivers[i])
            }
        }
        if (drivers.containsKey(simCardSerialNumber)) {
            processDriverMarker(simCardSerialNumber)
        }
    }

    private fun getMarkerByTag(simCardSerialNumber: String?): Marker? {
        return markers[simCardSerialNumber]
    }

    private fun processDriverMarker(simCardSerialNumber: String?) {
        val driver = drivers[simCardSerialNumber]
        if (driver != null) {
            val marker = getMarkerByTag(driver.simCardSerialNumber)
            if (marker == null) {
                if (driver.partnerLocation != null) {
                    try {
                        // A new marker starts fully transparent and is handed to Utils.showMarker;
                        // a missing vendorType makes the !! throw, which is logged, and no marker
                        // is added.
                        val driverMarker = googleMap.addMarker(
                                MarkerOptions()
                                        .position(driver.partnerLocation!!)
                                        .anchor(0.5f, 0.5f)
                                        .icon(Utils.getBitmapDescriptor(activity,
                                                Utils.getVendorTopIcon(driver.vendorType!!)))
                                        .alpha(0f))
                        driverMarker.tag = driver.simCardSerialNumber
                        markers[driver.simCardSerialNumber!!] = driverMarker
                        Utils.showMarker(driverMarker)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                }
            } else {
                try {
                    // While isAnimatingMarker is set, further updates for this driver are skipped;
                    // the flag clears 8 seconds after a move starts, so positions arriving in that
                    // window are not drawn. Setting isVisible re-shows a marker hidden by
                    // removeVehicle.
                    if (!driver.isAnimatingMarker) {
                        marker.isVisible = true
                        driver.isAnimatingMarker = true
                        MapUtils.moveMarker(marker, driver.partnerLocation!!)
                        // The no-argument Handler binds to the calling thread's Looper, so this
                        // must run on a thread that has one, such as the main thread.
                        val handler = Handler()
                        handler.postDelayed({ driver.isAnimatingMarker = false }, 8000L)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }

            }
        }
    }

    /**
     * The marker is hidden but kept in markers, so if the driver reappears processDriverMarker
     * reuses and re-shows it instead of adding a new one.
     */
    private fun removeVehicle(driver: DriverItem) {
        if (drivers.containsKey(driver.simCardSerialNumber)) {
            Utils.hideMarker(getMarkerByTag(driver.simCardSerialNumber))
            drivers.remove(driver.simCardSerialNumber!!)
        }
    }

    /**
     * Only forgets the entries; markers already on the map are not removed here, and a later
     * update for a cleared serial adds a new marker.
     */
    fun clearVehicles() {
        drivers.clear()
        markers.clear()

    }

    fun processDriverData(currentOrderDriver: JsonObject?) {
        // Requires a non-null JSON object; updates whose serial is null are ignored.
        val driver = DriverItem(currentOrderDriver!!)
        if (driver.simCardSerialNumber != null) {
            drivers[driver.simCardSerialNumber!!] = driver
            val simCardSerialNumber = trackingSimCardSerialNumber
            // In tracking mode other drivers are still stored but not drawn, and
            // currentOrderDriver changes only on updates from the tracked driver.
            if (simCardSerialNumber == null) {
                filterVehicles(driver.simCardSerialNumber)
            } else if (simCardSerialNumber == driver.simCardSerialNumber) {
                this.currentOrderDriver = currentOrderDriver
                processDriverMarker(simCardSerialNumber)
                Utils.zoomToLocation(googleMap, driver.partnerLocation)
            }
        }
    }

    fun trackDriver(simCardSerialNumber: String?) {
        trackingSimCardSerialNumber = simCardSerialNumber

    }

    fun trackRiderLastLocationTime(): Long {
        if (currentOrderDriver != null) {
            // Replays the last tracked update, which redraws the marker and zooms the camera, then
            // returns the signal time difference computed from it; returns 0 when no tracked
            // update has arrived yet.
            val driver = DriverItem(currentOrderDriver!!)
            processDriverData(currentOrderDriver!!)
            return DateTimeUtils.calculateSignalTimeDiff(driver)
        }
        return 0
    }
}
