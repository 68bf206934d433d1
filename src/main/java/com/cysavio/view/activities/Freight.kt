/*
 * Hosts FreightOrderFragment and keeps the freight order state it works on: ordered locations,
 * containers, a date and a place. On creation it shows the fragment, asks for location and storage
 * permissions one at a time, and connects a Google API client. Once connected, it checks the
 * device location settings and asks the user to fix them if needed. setLocation stores locations
 * by index and picks the LocationItem form by whether the slot is 0 and whether a Places result or
 * a manual entry was given.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.IntentSender
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.libraries.places.compat.Place
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.ContainerItem
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.utilities.PermissionUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.fragments.FreightOrderFragment
import app.adapters.ContainerAdapter
import app.network.callbacks.OrderViewModel
import java.util.ArrayList
import java.util.Date

class Freight : AppCompatActivity(),
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in buildApiClient and disconnected in onDestroy.
     */
    private var apiClient: GoogleApiClient? = null
    private lateinit var viewModel: OrderViewModel

    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    var date: Date? = null
    var place: Place? = null
    var manualLocation: ManualLocationItem? = null
    var currentIndex = 0
    /**
     * Kept index-aligned by putLocation: slot i holds the location set for index i.
     */
    val locations = ArrayList<LocationItem>()
    val containers = ArrayList<ContainerItem>()
    var isReady = false
    /**
     * Stays null until the first onConnected; once it is set, later connections do not check the
     * settings again.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Which permission check comes next: 0 location, 1 write, 2 read, 3 done.
     */
    private var permissionStep = 0
    var provider: ContainerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.freight)
        Utils.component?.inject(this)
        setupViews()
    }

    fun setupViews() {
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        showDetailsFragment()
        requestPermissions()
        buildApiClient()
    }

    private fun putLocation(index: Int, locationItem: LocationItem) {
        try {
            // An index equal to size appends. A larger one makes add throw
            // IndexOutOfBoundsException, which is logged and the item dropped: with 2 stored,
            // index 2 appends and index 3 stores nothing.
            if (index >= locations.size) {
                locations.add(index, locationItem)
            } else {
                locations[index] = locationItem
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * All three requests share one code, so their results cannot be told apart by code. Each one
     * is asked for only if it is missing, one at a time; the next is asked when a result arrives.
     */
    private fun requestPermissions() {
        // Each step advances before its check, so a granted permission falls through to the next
        // one in the same call and a denied one is not asked again. For example, with location
        // granted and write missing, the step goes 0, 1, 2, write is requested, and the next
        // result checks read.
        if (permissionStep == 0) {
            permissionStep = 1
            if (!PermissionUtils.locationPermissionGranted(this)) {
                PermissionUtils.requestLocationPermission(this, PermissionUtils.REQUEST_CODE_PERMISSIONS)
                return
            }
        }
        if (permissionStep == 1) {
            permissionStep = 2
            if (!PermissionUtils.writeExternalPermissionGranted(this)) {
                PermissionUtils.requestWriteExternalStoragePermission(this, PermissionUtils.REQUEST_CODE_PERMISSIONS)
                return
            }
        }
        if (permissionStep == 2) {
            permissionStep = 3
            if (!PermissionUtils.readExternalPermissionGranted(this)) {
                PermissionUtils.requestReadExternalStoragePermission(this, PermissionUtils.REQUEST_CODE_PERMISSIONS)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSIONS) {
            // Runs the next step whatever was granted; once the step is 3 the call does nothing.
            requestPermissions()
        }
    }

    override fun onDestroy() {
        apiClient?.disconnect()
        super.onDestroy()
    }

    private fun buildApiClient() {
        apiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        // Connecting is asynchronous; the result arrives in onConnected or onConnectionFailed.
        apiClient?.connect()
    }

    private fun checkLocationSettings() {
        locationRequest = LocationRequest.create()
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // 60 * 1000 ms is one minute, used for both the normal and the fastest update interval.
        locationRequest?.interval = 60 * 1000
        locationRequest?.fastestInterval = 60 * 1000
        val builder = LocationSettingsRequest.Builder().apply {
            addLocationRequest(locationRequest!!)
            // Shows the settings dialog without a never option.
            setAlwaysShow(true)
        }
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback { locationSettingsResult ->
            val status = locationSettingsResult.status
            when (status.statusCode) {
                // Only a fixable settings problem is handled, by opening the system dialog with
                // request code 1; every other status, success included, is ignored.
                CommonStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        status.startResolutionForResult(this, 1)
                    } catch (e: IntentSender.SendIntentException) {
                        //PendingIntent unexpectedly cancelled
                        Timber.e(e)
                    }
                }
            }
        }
    }

    fun setLocation(index: Int, placeL: Place?, location: String?, region: String?, manualLocation: ManualLocationItem?) {
        try {
            // A Places result and a manual entry are written in that order, so if both are given
            // the manual one replaces the place in the same slot; if neither is, nothing is
            // stored. Slot 0 uses the constructors without location and region.
            if (placeL != null) {
                if (index == 0) {
                    putLocation(index, LocationItem(placeL, index, ""))
                } else {
                    putLocation(index, LocationItem(placeL, location, region, index, ""))
                }
            }
            if (manualLocation != null) {
                if (index == 0) {
                    putLocation(index, LocationItem(manualLocation, index, ""))
                } else {
                    putLocation(index, LocationItem(manualLocation, location, region, index, ""))
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        try {
            // Only the first connection checks the settings, because checkLocationSettings sets
            // locationRequest.
            if (locationRequest == null) {
                checkLocationSettings()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    private fun showDetailsFragment() {
        supportFragmentManager.beginTransaction().apply {
            // Runs on every onCreate, so after recreation a new fragment replaces any restored
            // one; commit applies the change asynchronously.
            replace(R.id.details_fragment, FreightOrderFragment())
            commit()
        }
    }
}
