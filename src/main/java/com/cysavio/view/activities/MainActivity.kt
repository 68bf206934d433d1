/*
 * Hosts the home map screen, where a signed-in user picks locations, follows orders and opens the
 * menu. onCreate injects dependencies, inflates the layout, builds the location client and, when
 * an access token exists, loads initial data. Location flows from buildGoogleApiClient to
 * onConnected, startLocationUpdates, requestLocationUpdates and onLocationChanged. That last step
 * saves the fix, shows a pulse and calls loadInitialData. The fetchingData and initialDataLoaded
 * flags allow one request in flight and stop after the first success, while errors reset them so
 * the next location or connectivity event retries. Public fields and zoom helpers expose the map,
 * selected locations and selection state to other callers.
 */
package com.cysavio.view.activities

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderApi
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.libraries.places.compat.Place
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.DriverItem
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.model.ReallocationModelDescription
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.model.createReallocationModel
import com.cysavio.utilities.AppUpdateUtil
import com.cysavio.utilities.BottomSheetUtils
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.MapUtils
import com.cysavio.utilities.PermissionUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.TrackingUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.toast
import com.uxcam.UXCam
import app.api.ApiConstants
import app.api.entities.ResultStatus
import app.adapters.NavigationAdapter
import app.dialog.LoadingDialog
import app.dialog.ReschedulePickupDialog
import app.dialog.SocialClubSignupDialog
import app.dialog.SocialClubStatusDialog
import app.network.callbacks.DriverViewModel
import app.network.callbacks.OrderViewModel
import app.locale.manager.LocaleManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.main_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import timber.log.Timber
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import javax.inject.Inject

/**
 * Serves as its own map-ready callback, click handler, Play services connection callback and
 * location listener.
 */
class MainActivity : AppCompatActivity(),
        OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * These three are registered on the activity context in registerReceivers. fcmReceiver goes
     * through LocalBroadcastManager in initFirebase. unregisterReceivers releases all of them.
     */
    private var connectivityReceiver: BroadcastReceiver? = null
    private var signOutReceiver: BroadcastReceiver? = null
    private var rescheduleReceiver: BroadcastReceiver? = null
    private var fcmReceiver: BroadcastReceiver? = null

    private var loadingDialog: LoadingDialog? = null

    // Location pulse animation
    private var pulseCircle: Circle? = null
    /**
     * A non-null animator means a pulse is running. startPulseAnimation starts one only while this
     * is null, and resetMap cancels and nulls both fields so a new pulse can start.
     */
    private var pulseAnimator: ValueAnimator? = null

    /**
     * Set only from the schedule_time extra of a freight price-request result in onActivityResult.
     */
    var scheduleDate: Date? = null
        private set
    var fromDate: Date? = null
    var toDate: Date? = null

    var bottomSheetUtils: BottomSheetUtils? = null
        private set

    var selectedDate: Date? = null
    /**
     * Starts at tab 2 and changes only through selectTab.
     */
    var selectedTab: Int? = 2
    var selectedId: Int? = null
        private set

    private var polyline: Polyline? = null
    var trackingActive = false

    /**
     * Read from the extra that LogIn sets after a successful sign-in. When true, initFreshchat
     * resets the chat user and fetches a saved restore id.
     */
    private var isNewLogin: Boolean = false
    /**
     * Set once the chat user has been identified with a restore id. After that,
     * freshchatRestoreReceiver no longer uploads newly generated ids.
     */
    private var identified: Boolean = false
    private var freightBottomSheetAction: String? = null
    var freshChatRestoreId: String? = null

    private lateinit var updateAppManager: AppUpdateUtil

    var pendingLink: String? = null
    private var signedUpToSocialClub: Boolean = false

    private var navigationAdapter: RecyclerView.Adapter<*>? = null
    private var freshchat: Freshchat? = null
    private var navigationLayoutManager: RecyclerView.LayoutManager? = null

    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Keeps showSavedLocationOnMap to a single run per activity instance. Both the first fix and
     * onMapReady call it.
     */
    private var pulseShown: Boolean = false

    /**
     * Guard flags for loadInitialData. When both are false a request may start, and fetchingData
     * stays true while it is in flight. initialDataLoaded becomes true on success and blocks any
     * further load. The connectivity receiver and the error branches clear them to allow a retry.
     */
    var fetchingData: Boolean = false
    var initialDataLoaded: Boolean = false
    /**
     * Keeps the rate-driver sheet to one showing per activity instance.
     */
    private var rateDriverShown = false

    /**
     * Index 0 holds the pickup and later indices the stops. addLocationItems fills it, and the
     * zoom and marker helpers read it.
     */
    val selectedLocations = ArrayList<LocationItem>()
    val vendorOptions = ArrayList<VendorOptionItem>()
    val drivers = ArrayList<DriverItem>()
    val driverMap = LinkedHashMap<Int, DriverItem>()

    /**
     * Null until onMapReady. Helpers that use googleMap!! throw if they are called before then.
     */
    var googleMap: GoogleMap? = null
        private set
    private var mapFragment: SupportMapFragment? = null
    private var locationRequest: LocationRequest? = null
    private var locationApi: FusedLocationProviderApi? = null
    private var googleApiClient: GoogleApiClient? = null

    /**
     * Latest fix from onLocationChanged, and null before the first one. zoomToCurrentLocation
     * centres on it.
     */
    private var lastLatLng: LatLng? = null
    var cancellationFeeMessage: String? = null
    var selectedPrice: Double? = null
    var promoCode: String? = null

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    private var mainViewModel: OrderViewModel? =
        null
    private var driverViewModel: DriverViewModel? =
        null

    /**
     * Cached copy of StorageUtils.user. Changes are written back with StorageUtils.saveUser, and
     * onResume reloads it.
     */
    private var user: UserItem? = null
    var trackingUtils: TrackingUtils? = null
        private set
    /**
     * false for 600 ms after zoomToCurrentLocation, so the camera-idle listener does not bring
     * back the FAB that was just hidden.
     */
    private var canShowFab = true

    /**
     * The order matters. user is loaded before setUpLanguage reads it, and bottomSheetUtils is
     * created before the notification handlers use it. The loading dialog shown here stays up
     * until loadInitialData succeeds.
     */
    private fun initViews() {
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY")
        mainViewModel =
            ViewModelProviders.of(this).get(OrderViewModel::class.java)
        driverViewModel =
            ViewModelProviders.of(this).get(DriverViewModel::class.java)

        user = StorageUtils.user

        setUpLanguage()
        user?.let { mainViewModel?.setSentryUser(it) }

        analytics.identify()

        analytics.registerActivity(this)

        bottomSheetUtils = BottomSheetUtils(this)

        // Shows the app name followed by its version name, separated by a space.
        tvAppVersion.text = String.format(
            "%s %s",
            getString(R.string.app_name),
            Utils.getAppVersionName(this)
        )

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        cvPickup.setOnClickListener(this)
        fabMyLocation.setOnClickListener(this)
        fabOngoingOrders.setOnClickListener(this)
        npsNotificationLayout.setOnClickListener(this)
        cancelVector.setOnClickListener(this)

        StorageUtils.saveCustomerCarePhoneNumber("0700000000")

        // Show loading dialog
        showLoadingDialog()
        // Both handlers act only when the launch intent carries fcm = true. The first opens order
        // or freight sheets, and the second handles reallocation pushes.
        handleNotificationIntent()

        handleIntent(intent)
    }


    // Firebase cloud messaging
    private fun initFirebase() {
        // Runs on the main dispatcher inside lifecycleScope. Any exception while registering or
        // fetching is logged and does not stop onCreate.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // New tokens and reschedule pushes come from FirebaseService as local broadcasts
                fcmReceiver = NewFcmBroadcastReceiver()
                // A single local receiver takes two actions: new tokens, which it saves, and
                // reschedule pushes, which go to handleIntent.
                getLocalBroadcastManager()?.registerReceiver(fcmReceiver!!, IntentFilter("new_fcm_token_action").apply { addAction("NEW_RESCHEDULE_ACTION") })

                val firebaseMessaging = FirebaseMessaging.getInstance()

                // The token arrives asynchronously. A failed task is logged and nothing is saved.
                // Otherwise a non-null token is sent to saveFcmToken.
                firebaseMessaging.token.addOnCompleteListener {
                    if (!it.isSuccessful) {
                        Timber.e(it.exception)
                        return@addOnCompleteListener
                    }
                    it.result?.let { token ->
                        mainViewModel?.saveFcmToken(token)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    /**
     * Builds the chat SDK config and tags the user with a customer type. defaultAccount 0 gives
     * Personal and 1 gives Business; any other value sets no tag. A new login first resets the
     * chat user and fetches the server's restore id. init runs last, after properties and the
     * reset.
     */
    private fun initFreshchat() {

        val freshchatConfig = FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY")
        freshchatConfig.domain = "msdk.freshchat.com"
        freshchatConfig.setCameraCaptureEnabled(true)
        freshchatConfig.setGallerySelectionEnabled(true)
        freshchatConfig.setResponseExpectationEnabled(true)

        val customTags = HashMap<String,String>()

        val isBusiness = StorageUtils.defaultAccount
        if (isBusiness == 0) {
            customTags["customer type"] = "Personal"
        }else if (isBusiness == 1) {
            customTags["customer type"] = "Business"

        }

        getOrCreateFreshchat(applicationContext)?.setUserProperties(customTags)

        if (isNewLogin) {
            Freshchat.resetUser(application.applicationContext)
            observePreferences()
        }

        getOrCreateFreshchat(applicationContext)?.init(freshchatConfig)
    }

    /**
     * Caches the SDK instance on first use, so later calls reuse it.
     */
    private fun getOrCreateFreshchat(appContext: Context): Freshchat? {
        if (freshchat == null)
            freshchat = Freshchat.getInstance(appContext)
        return freshchat
    }

    /**
     * Every status, LOADING included, ends in identifyFreshchatUser, so it can run more than once
     * per request. Only a SUCCESS with status true reads a restore id, taken from
     * preferences.data[0].freshchat_id.
     */
    private fun observePreferences() {
        mainViewModel?.getFreshChatRestore()?.observe(this, Observer { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    response.getJson()?.let { json ->
                        val status = json["status"].asBoolean
                        if (status) {
                            val prefs = json["preferences"].asJsonObject
                            val data = prefs["data"].asJsonArray[0].asJsonObject
                            freshChatRestoreId = data.getAfterCheck("freshchat_id")?.asString
                            identifyFreshchatUser()
                        } else {
                            identifyFreshchatUser()
                        }
                    }

                }
                ResultStatus.ERROR -> {
                    identifyFreshchatUser()
                }
                else -> {
                    identifyFreshchatUser()
                }
            }
        })

    }

    /**
     * With a restore id, the user is identified with it and marked identified, even if there is no
     * email. Without one, the email is identified with a null restore id. Any id generated
     * afterwards reaches freshchatRestoreReceiver, which registers for the restore-id broadcast.
     */
    private fun identifyFreshchatUser() {
        val restoreId = freshChatRestoreId
        if (restoreId != null) {
            user?.emailAddress?.let {
                getOrCreateFreshchat(applicationContext)?.identifyUser(it, restoreId)
            }
            identified = true
        }
        if (!identified) {
            user?.emailAddress?.let {
                getOrCreateFreshchat(applicationContext)?.identifyUser(
                    it,
                    null
                )
            }
        }
    }

    /**
     * Builds the location client with this activity as both callbacks and connects at once. A
     * successful connection leads to onConnected, which starts location updates.
     */
    private fun buildGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        googleApiClient?.connect()
    }

    /**
     * Requests high-accuracy fixes with both intervals at 60000 ms, so at most one fix a minute.
     * setAlwaysShow asks the settings check to offer its dialog whenever location settings fall
     * short.
     */
    private fun startLocationUpdates() {
        locationRequest = LocationRequest.create()
        locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest?.interval = 60000
        locationRequest?.fastestInterval = 60000

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { res ->
            val status = res.status
            when (status.statusCode) {
                // Settings are adequate, so updates start immediately. RESOLUTION_REQUIRED shows
                // the system dialog with request code 1 instead.
                LocationSettingsStatusCodes.SUCCESS -> requestLocationUpdates()
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(this@MainActivity,
                            1)
                } catch (e: IntentSender.SendIntentException) {
                    Timber.e(e)
                }
            }
        }
        // Stored for requestLocationUpdates and onDestroy, which use it to add and remove this
        // listener.
        locationApi = LocationServices.FusedLocationApi
    }

    /**
     * Called from every online onResume. Each call creates new receiver objects, so onResume
     * unregisters the previous ones first.
     */
    private fun registerReceivers() {

        // Register Internet state receiver
        connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only a change that leaves the device connected does anything. It clears a stuck
                // fetchingData from a load that never succeeded, then retries while a token
                // exists.
                if (Utils.isNetworkConnected(applicationContext)) {
                    // Allow the initial data load to be retried
                    if (fetchingData && !initialDataLoaded) {
                        fetchingData = false
                    }

                    // Load initial data if there is an active token
                    if (!StorageUtils.accessToken.isNullOrBlank()) {
                        loadInitialData()
                    }
                }
            }
        }

        registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        // Register Sign Out receiver
        val intentFilter = IntentFilter(getString(R.string.text_sign_out_intent))
        // A sign-out broadcast closes this screen.
        signOutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        registerReceiver(signOutReceiver, intentFilter)

        rescheduleReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Timber.d("Getting BroadcastReceiver.. " + intent.extras)
                handleIntent(intent)
            }
        }
        // From API 33 a context receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits reschedule broadcasts to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rescheduleReceiver, IntentFilter("NEW_RESCHEDULE_ACTION"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(rescheduleReceiver, IntentFilter("NEW_RESCHEDULE_ACTION"))
        }
        Timber.d("Getting registered...")
    }

    /**
     * Maps the user's localised language name to a code: the French string gives "fr", and any
     * other value gives "en". With no preference it takes the first two characters of
     * Utils.language, so "fr_CA" becomes "fr". A missing country code is passed as an empty
     * string.
     */
    private fun setUpLanguage() {
        val preferredLanguage = user?.preferredLanguage
        if (preferredLanguage != null) {
            val locale:String = when(preferredLanguage) {
                getString(R.string.text_english) -> "en"
                getString(R.string.text_french) -> "fr"
                else -> "en"
            }
            LocaleManager.instance.setLocale(this, locale, user?.countryCode ?: "")
        }else {
            val code = Utils.language.take(2)
            LocaleManager.instance.setLocale(this, code, user?.countryCode ?: "")
        }

    }

    private fun setUpToolbar() {
        // Set up toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Icons and titles must line up by index. Kenyan users with freight get 7 entries and without
     * it 6, with no freight entry. Other users get 7 with freight and 5 without, dropping freight
     * and promotions. Each call builds a new adapter from the current user and flags.
     */
    private fun setUpNavigationDrawer() {
        rvNavigation.setHasFixedSize(true)

        val items = ArrayList<Int>()
        if (Utils.isUserKenyan(this)){
            if (Utils.isFbuActivated()){
                items.add(R.drawable.ic_share)
                items.add(R.drawable.ic_profile)
                items.add(R.drawable.ic_payments)
                items.add(R.drawable.ic_orders)
                items.add(R.drawable.ic_freight)
                items.add(R.drawable.ic_promotions)
                items.add(R.drawable.ic_help)
            }else {
                items.add(R.drawable.ic_share)
                items.add(R.drawable.ic_profile)
                items.add(R.drawable.ic_payments)
                items.add(R.drawable.ic_orders)
                items.add(R.drawable.ic_promotions)
                items.add(R.drawable.ic_help)

            }

        }else {
            if (Utils.isFbuActivated()){
                items.add(R.drawable.ic_share)
                items.add(R.drawable.ic_profile)
                items.add(R.drawable.ic_payments)
                items.add(R.drawable.ic_orders)
                items.add(R.drawable.ic_freight)
                items.add(R.drawable.ic_promotions)
                items.add(R.drawable.ic_help)

            }else {
                items.add(R.drawable.ic_share)
                items.add(R.drawable.ic_profile)
                items.add(R.drawable.ic_payments)
                items.add(R.drawable.ic_orders)
                items.add(R.drawable.ic_help)

            }
        }

        // Chosen by the same two tests as the icon list, so each array's length must match its
        // icon list.
        val titles: Array<String> = if (Utils.isUserKenyan(this)){
            if (Utils.isFbuActivated()){
                resources.getStringArray(R.array.navigation_titles_freight)
            }else {
                resources.getStringArray(R.array.navigation_titles)
            }

        }else {
            if (Utils.isFbuActivated()){
                resources.getStringArray(R.array.navigation_titles_limited_freight)
            }else {
                resources.getStringArray(R.array.navigation_titles_limited)
            }

        }

        navigationAdapter = NavigationAdapter(this, titles, items, drawerLayout)
        rvNavigation.adapter = navigationAdapter
        navigationLayoutManager = LinearLayoutManager(this)
        rvNavigation.layoutManager = navigationLayoutManager

        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerToggle?.syncState()
        // With the default indicator off, the toggle shows the icon that setNavigationIcon
        // supplies.
        drawerToggle?.isDrawerIndicatorEnabled = false
        setNavigationIcon(true)

        drawerLayout.setDrawerListener(drawerToggle)

        // The menu opens only when every bottom sheet is closed. Otherwise the tap acts like back
        // and is passed to the sheets.
        toolbar.setNavigationOnClickListener {
            val allBottomSheetsClosed = bottomSheetUtils?.allBottomSheetsClosed()

            if (allBottomSheetsClosed!!) {
                googleAnalyticsProvider.logEvent("select_menu")
                drawerLayout.openDrawer(GravityCompat.START)
            } else {
                bottomSheetUtils?.processBackPress()
            }
        }
    }

    /**
     * Frames every selected location. It throws if the map is not ready yet.
     */
    fun zoomToSelectedLocations() {
        // Zoom to all locations and center
        MapUtils.zoomToBounds(googleMap!!, selectedLocations)
    }

    fun hidePickupCard() {
        Utils.hideViewCircular(cvPickup)
    }

    fun zoomToLocationList(selectedLocations: ArrayList<LocationItem>) {
        MapUtils.zoomToBounds(googleMap!!, selectedLocations)
    }

    fun hideOngoingOrders() {
        Utils.hideViewCircular(llOngoingOrders)
    }

    /**
     * The message is used only when showing, so resetMap passes 0 to hide.
     */
    fun showLoadingCard(@StringRes message: Int, loading: Boolean) {
        if (loading) {
            tvTitle.setText(message)
            Utils.showViewCircular(cvLoading)
        } else {
            Utils.hideViewCircular(cvLoading)
        }
    }

    fun refreshInitialData() {
        val initialDataLiveData = mainViewModel?.getInitialData(this)
        initialDataLiveData?.observe(this, Observer { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    val initialData = response.getJson()?.get("initial_data")?.asJsonObject
                    handlePendingDelivery(initialData!!, true)
                }
                ResultStatus.ERROR -> {
                    fetchingData = false
                    initialDataLoaded = false
                    Utils.showMessageFromString(applicationContext, ErrorUtils.processError(response.throwable))
                }
                else -> {

                }
            }
        })
    }

    fun isIdentified(): Boolean {
        return identified
    }

    fun trackDriver(orderNumber: String?) {
        trackingUtils?.trackDriver(orderNumber)
    }

    fun changeOffsetCenter() {
        MapUtils.changeOffsetCenter(googleMap!!, selectedLocations)
    }

    /**
     * If the zoom still equals currentZoom, only the centre offset is reapplied. Otherwise the
     * camera zooms to bounds first and the offset follows 800 ms later on this thread's looper,
     * after the bounds zoom.
     */
    fun adjustCameraZoom(currentZoom: Float) {
        val zoom = googleMap?.cameraPosition?.zoom
        if (zoom == currentZoom) {
            MapUtils.changeOffsetCenter(googleMap!!, selectedLocations)
        } else {
            MapUtils.zoomToBounds(googleMap!!, selectedLocations)
            Looper.myLooper()?.let { Handler(it) }?.postDelayed({
                MapUtils.changeOffsetCenter(googleMap!!, selectedLocations)
            }, 800)
        }
    }

    fun zoomToLocations(locations: ArrayList<LocationItem>) {
        MapUtils.zoomToBounds(googleMap!!, locations)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Returns the screen to its start state. It clears the map and vehicles, stops the pulse,
     * refreshes pending-delivery state, empties the selection, recentres on the user, shows the
     * pickup card and restarts the pulse. The restart works only because the animator was nulled
     * just before.
     */
    fun resetMap() {
        clearMap()
        pulseAnimator?.cancel()
        pulseAnimator = null
        pulseCircle = null
        checkPendingDelivery()
        selectedLocations.clear()
        zoomToCurrentLocation()
        Utils.showViewCircular(cvPickup)
        startPulseAnimation()
        showLoadingCard(0, false)
        setNavigationIcon(true)
    }

    /**
     * Runs only with a saved location. It refetches initial data but passes only the pending
     * delivery on, with fromInitialDelivery false, so the rate-driver sheet is never opened from
     * here.
     */
    private fun checkPendingDelivery() {
        if (StorageUtils.savedLocation != null) {
            val initialDataLiveData = mainViewModel?.getInitialData(this)

            initialDataLiveData?.observe(this, Observer { response ->
                when (response.status) {
                    ResultStatus.SUCCESS -> {
                        val initialData = response.getJson()?.asJsonObject?.get("initial_data")?.asJsonObject
                        handlePendingDelivery(initialData!!, false)
                    }
                    ResultStatus.ERROR -> {
                        fetchingData = false
                        initialDataLoaded = false
                        response.throwable?.let{
                            Utils.showMessageFromString(applicationContext, ErrorUtils.processError(it))
                        }

                    }
                    ResultStatus.ERRORMESSAGE -> {
                        // Handle generic errors
                        response.getJson()?.let { json ->
                            json.getAfterCheck("message")?.asString?.let {
                                Utils.showMessageFromString(
                                    this,
                                    it
                                )
                            }
                            json.getAfterCheck("reason")?.asString?.let {
                                Utils.showMessageFromString(
                                    this,
                                    it
                                )
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * With a parent order number, freight_status "pending" opens the parent's child-order sheet,
     * and any other non-empty status tracks order_number as a child order. A parent with an empty
     * or missing status does nothing. Without a parent, a non-empty order_number opens plain
     * tracking.
     */
    private fun handleNotificationIntent() {
        if (!intent.getBooleanExtra("fcm", false)) {
            return
        }
        val orderNumber = intent.getStringExtra("order_number")
        val freightStatus = intent.getStringExtra("freight_status")
        val parentOrderNumber = intent.getStringExtra("parent_order_number")
        if (parentOrderNumber !=null && parentOrderNumber.isNotEmpty()){
            if (freightStatus == "pending") {
                //Show Child orders bottom sheet
                showLoadingCard(R.string.text_loading_order, true)
                Utils.hideViewCircular(llOngoingOrders)
                hidePickupCard()
                bottomSheetUtils?.loadFreightChildOrdersBottomSheetWithOrderNumber(parentOrderNumber)

            } else if (freightStatus != null && freightStatus.isNotEmpty()) {
                //Show tracking bottom sheet
                showLoadingCard(R.string.text_loading_order, true)
                Utils.hideViewCircular(llOngoingOrders)
                hidePickupCard()
                bottomSheetUtils?.showChildOrderTrackingBottomSheet(orderNumber!!)
            }

        }else {
            if (!orderNumber.isNullOrEmpty()) {
                analytics.trackEvent("FCM Notification Clicked")
                showLoadingCard(R.string.text_loading_order, true)
                hidePickupCard()
                bottomSheetUtils?.showTrackingBottomSheet(orderNumber)
            }

        }
    }

    /**
     * Runs only when the intent has extras and none is "promocode". The order id is the text after
     * the last "/" of the data URI, so ".../track/AB12" gives "AB12". A URI without "/" gives an
     * empty string, which is still passed on.
     */
    private fun handleDeepLink() {
        intent?.let { intent ->
            if (intent.extras != null && !intent.extras!!.containsKey("promocode")) {
                // Get intent
                val deepLink = getIntent()?.data?.let {
                    return@let it.toString().substringAfterLast("/", "")
                }

                if (deepLink != null) {
                    hideNpsNotification()
                    bottomSheetUtils?.showTrackingBottomSheet(deepLink, true)
                }
            }
        }
    }

    fun clearSelectedLocations() {
        selectedLocations.clear()
    }

    fun refreshMarkers() {
        clearMap()
        addLocationMarkers(selectedLocations, true)
    }

    /**
     * Each marker also gets the list size, so the marker helper knows how many stops exist.
     */
    fun addLocationMarkers(locations: ArrayList<LocationItem>, add: Boolean) {
        for (locationItem in locations) {
            MapUtils.addLocationMarker(this, googleMap!!, locationItem, locations.size, add)
        }
    }


    fun clearMap() {
        googleMap?.clear()
        trackingUtils?.clearVehicles()
    }

    /**
     * An index out of range is logged instead of thrown, and the list is left unchanged.
     */
    fun removeSelectedLocation(position: Int) {
        try {
            selectedLocations.removeAt(position)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }


    @SuppressLint("MissingPermission")
    private fun showPermissionDialog() {
        // From API 23 the user can grant the missing permission. Below that, only a disabled GPS
        // is reported, and the dialog links to location settings. Both dialogs offer only grant or
        // exit.
        if (Build.VERSION.SDK_INT >= 23) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(R.string.text_permissions)
                    .setMessage(R.string.text_permissions_prompt)
                    .setCancelable(false)
                    .setPositiveButton(R.string.text_grant_permissions) { dialog, id ->
                        // Request missing location permission
                        requestLocationPermission()

                        // Start location updates if they were not set up yet
                        if (locationRequest == null) {
                            startLocationUpdates()
                        }
                    }
                    .setNegativeButton(R.string.text_exit) { dialog, id ->
                        dialog.cancel()
                        finish()
                    }
            val alert = alertDialogBuilder.create()
            alert.show()
        } else {
            // GPS not enabled
            if (!Utils.hasGps(this)) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle(R.string.text_gps_disabled)
                        .setMessage(R.string.text_gps_prompt)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_enable) { dialog, id ->
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        .setNegativeButton(R.string.text_exit) { dialog, id ->
                            dialog.cancel()
                            finish()
                        }
                val alert = alertDialogBuilder.create()
                alert.show()
            }
        }
    }

    private fun requestLocationUpdates() {
        // If the client is null, googleApiClient?.isConnected!! throws. When permission is missing
        // or the client is not connected, the existing client is connected again (or built if
        // absent), and its onConnected restarts updates only while locationRequest is still null.
        if (Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && googleApiClient?.isConnected!!) {
            locationApi?.requestLocationUpdates(googleApiClient, locationRequest, this)
        } else if (googleApiClient == null) {
            buildGoogleApiClient()
        } else if (!googleApiClient!!.isConnected) {
            googleApiClient?.connect()
        }
    }

    @SuppressLint("NewApi")
    private fun requestLocationPermission() {
        // Requests the permission only when it is missing. The answer arrives in
        // onRequestPermissionsResult.
        if (!PermissionUtils.locationPermissionGranted(this)) {
            PermissionUtils.requestLocationPermission(this, PermissionUtils.REQUEST_CODE_PERMISSIONS)
        }
    }

    /**
     * Centres on lastLatLng, then hides the FAB and blocks its return for 600 ms, because the
     * camera move would otherwise trigger the idle listener and show it again.
     */
    private fun zoomToCurrentLocation() {
        Utils.zoomToLocation(googleMap, lastLatLng)

        //Hide Fab
        Utils.hideViewCircular(fabMyLocation)
        canShowFab = false
        Looper.myLooper()?.let { Handler(it) }?.postDelayed({
            canShowFab = true
        }, 600)
    }


    fun getVisibleBounds(): LatLngBounds? {
        return googleMap?.projection?.visibleRegion?.latLngBounds
    }

    /**
     * The saved location is used, rather than lastLatLng, so the pulse can appear on map ready
     * before any fresh fix.
     */
    private fun showSavedLocationOnMap() {
        // Show the saved location and start the pulse only once
        if (!pulseShown) {
            if (StorageUtils.savedLocation != null) {
                pulseShown = true
                Utils.showLocation(googleMap, StorageUtils.savedLocation)
                startPulseAnimation()
            }
        }
    }

    private fun startPulseAnimation() {
        // At most one animator runs at a time. The circle itself is added lazily on the first
        // animation frame, and later frames only change its radius. The stroke alpha fades as 1 -
        // fraction, so it is fully opaque at the start and transparent at the end.
        if (pulseAnimator == null && googleMap != null) {
            // Re-center the existing pulse, if any
            pulseCircle?.let { pulseCircle?.center = StorageUtils.savedLocation }

            // The animator's first argument is the display pulse radius for 30f on the current
            // map. Each frame sets the circle's radius from the animated value.
            pulseAnimator = MapUtils.valueAnimate(
                    MapUtils.getDisplayPulseRadius(googleMap, 30f),
                    ValueAnimator.AnimatorUpdateListener { animation ->
                        pulseCircle?.let {
                            pulseCircle?.radius = (animation.animatedValue as Float).toDouble()
                        } ?: run {
                            val visibleMap = googleMap

                            if (visibleMap != null) {
                                pulseCircle = visibleMap.addCircle(CircleOptions()
                                        .center(StorageUtils.savedLocation)
                                        .radius(MapUtils.getDisplayPulseRadius(googleMap, animation.animatedValue as Float).toDouble())
                                        .fillColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryTransparent))
                                        .strokeColor(MapUtils.adjustAlpha(ContextCompat.getColor(applicationContext, R.color.colorPrimaryTransparent),
                                                (1 - animation.animatedFraction))))
                            }
                        }
                    })
        }
    }

    private fun hideNpsNotification() {
        npsNotificationLayout.visibility = View.GONE
    }

    /**
     * The first name is the part of the stored name before the first space, so "A B" gives "A".
     */
    private fun showNpsPrompt() {
        val userDetails = user?.name?.split(" ")?.toTypedArray()
        val firstName = userDetails?.get(0)

        npsNotificationLayout.visibility = View.VISIBLE
        Utils.setImage(applicationContext, ivRalmedexRep
                , "https://cdn.example/web_platform/nps/nps.png")
        tvNotificationBarText.text = String.format(resources.getString(R.string.nps_recommendation_prompt, firstName))
    }

    private fun openNps() {
        val nextPage = Intent(this, NetPromoterScore::class.java)
        // The extras are passed as start options, and the NPS bar is hidden once opened.
        startActivity(nextPage, intent.extras)
        googleAnalyticsProvider.logEvent("select_NPS")
        npsNotificationLayout.visibility = View.GONE
    }

    override fun onConnected(bundle: Bundle?) {
        try {
            // A reconnect after updates have started does not build a second request.
            if (locationRequest == null) {
                startLocationUpdates()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A freight result names its action in "FreightBottomSheet". Only actions containing
        // "priceRequest" are handled. Container counts default to 0 when absent, and schedule_time
        // becomes scheduleDate before the summary sheet opens.
        if (requestCode == ApiConstants.RequestCodes.freightRequestCode() && resultCode == RESULT_OK) {
            freightBottomSheetAction = data!!.getStringExtra("FreightBottomSheet")
            if (freightBottomSheetAction!!.contains("priceRequest")) {
                val amount = data.getStringExtra("priceRequestResponse")
                val twentyFoot = data.getIntExtra("twentyFoot",0)
                val fortyFoot = data.getIntExtra("fortyFoot",0)

                val scheduleDateString = data.getStringExtra("schedule_time")!!
                scheduleDate = DateTimeUtils.convertStringToDate(scheduleDateString)
                bottomSheetUtils?.showFreightOrderSummaryBottomSheet(
                    amount!!,
                    twentyFoot,
                    fortyFoot
                )
            }
        }


        // App update listener
        if (requestCode == AppUpdateUtil.APP_UPDATE_REQUEST_CODE) {
            // Any result other than RESULT_OK for this request code shows the manual update dialog.
            if (resultCode != RESULT_OK) {
                showUpdateDialog()
            }
        }
    }

    /**
     * Opens the store page from the string resource. The dialog can be cancelled, so the update
     * here is optional.
     */
    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.text_update_title))
            .setMessage(getString(R.string.text_update_message))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.text_update)) { dialog, id ->
                val viewIntent = Intent(Intent.ACTION_VIEW)
                viewIntent.data = Uri.parse(getString(R.string.ralmedex_play_store_link))
                startActivity(viewIntent)
            }
        val alert = builder.create()
        alert.show()
    }


    /**
     * super is never called, so back never finishes this activity directly. bottomSheetUtils
     * decides what a back press does.
     */
    override fun onBackPressed() {
        analytics.trackEvent("Go Back")
        bottomSheetUtils?.processBackPress()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelVector -> {
                hideNpsNotification()
            }
            // Most actions hide the NPS bar before they open a sheet.
            R.id.cvPickup -> {
                hideNpsNotification()
                analytics.trackEvent("Select Enter Pickup")
                Utils.hideViewCircular(cvPickup)
                bottomSheetUtils?.showEnterLocationsBottomSheet()
            }
            R.id.fabMyLocation -> {
                analytics.trackEvent("Tap Location Floating Button")
                zoomToCurrentLocation()
            }
            R.id.fabOngoingOrders -> {
                hideNpsNotification()
                analytics.trackEvent("Tap Ongoing Orders Button")
                Utils.hideViewCircular(llOngoingOrders)
                bottomSheetUtils?.showOrderHistoryBottomSheet()
            }
            R.id.npsNotificationLayout -> {
                openNps()
            }

        }
    }

    /**
     * Skips the dialog while the activity is finishing, and logs any failure to show it instead of
     * crashing.
     */
    private fun showLoadingDialog() {
        try {
            if (!isFinishing) {
                loadingDialog = Utils.showLoadingDialog(this)
            }

        }catch (e: Exception) {
            Timber.e(e)
        }

    }

    private fun handleInitialData(initialData: JsonObject?) {
        try {
            val data = initialData?.get("initial_data")?.asJsonObject
            // The order matters. observeRunningBalance reads user.defaultCurrency, so
            // saveDefaultCurrency must run first. A missing "initial_data" makes data!! throw
            // NullPointerException, which is caught below and shown as a generic error.
            saveDefaultCurrency(data!!)
            saveCountryAndCity(data)
            saveCopType(data)
            handlePendingDelivery(data, true)
            checkAppVersion(data)
            observeRunningBalance()

            // The onboarding prompt appears only while the tour feature is on and the
            // "hasSeenTour" preference is not yet true.
            if (Utils.isAppTourActive()){
                if (!Utils.sharedPreferenceBooleanRead(this, "hasSeenTour")){
                    showOnboardingPrompt()
                }

            }

        } catch (e: JSONException) {
            // Show an error message
            Timber.e(e)
            Utils.showMessage(applicationContext, R.string.text_generic_error)
        } catch (e: RuntimeException) {
            Timber.e(e)
            Utils.showMessage(applicationContext, R.string.text_generic_error)
        }
    }

    /**
     * Runs only when the reply has the version key. An installed version below the minimum calls
     * checkAppUpdate(1), and any other calls checkAppUpdate(0); for example, minimum 120 and code
     * 118 gives 1. updateAppManager is set only here.
     */
    private fun checkAppVersion(initialData: JsonObject) {
        try {
            if (initialData.has("minumum_app_version")) {
                val minimumVersion =
                    initialData["minumum_app_version"].asJsonObject["minumum_version"].asInt
                val versionCode = Utils.getAppVersionCode(this)
                val appUpdateUtil = AppUpdateUtil(this)
                this.updateAppManager = appUpdateUtil
                if (versionCode < minimumVersion){
                    this.updateAppManager.checkAppUpdate(1)
                }else{
                    this.updateAppManager.checkAppUpdate(0)
                }

            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Requests the balance in user.defaultCurrency. A successful reply with data.running_balance
     * stores it on the user and saves it, while a null body shows a fixed message.
     */
    private fun observeRunningBalance() {
        val runningBalanceLiveData = mainViewModel?.getRunningBalance(user?.defaultCurrency)
        runningBalanceLiveData?.observe(this, Observer { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    if (response.getJson() != null) {
                        try {
                            val json = response.getJson()
                            val runningBalance = json?.get("data")?.asJsonObject?.get("running_balance")?.asInt
                            if (runningBalance != null) {
                                user?.runningBalance = runningBalance
                                StorageUtils.saveUser(user)
                            }
                        } catch (e: JSONException) {
                            Timber.e(e)
                        }
                    } else {
                        Utils.showMessageFromString(applicationContext, "Unable to fetch running balance")
                    }

                }
                ResultStatus.ERROR -> {
                    // Handle bad requests
                    response.throwable?.let {
                        Utils.showMessageFromString(applicationContext, ErrorUtils.processError(it))
                    }
                }
                ResultStatus.ERRORMESSAGE -> {
                    // Handle the error
                    response.getJson()?.let { json ->
                        json.getAfterCheck("message")?.asString?.let {
                            Utils.showMessageFromString(this, it)
                        }
                        json.getAfterCheck("reason")?.asString?.let {
                            Utils.showMessageFromString(this, it)
                        }
                    }
                }

                else -> {

                }
            }

        })
    }

    /**
     * Both buttons set "hasSeenTour", so the prompt is not offered again. The tour button also
     * opens AppTour with this activity's extras.
     */
    private fun showOnboardingPrompt() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.onboarding_prompt_dialog)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val skipButton: TextView = dialog.findViewById(R.id.tvSkip)
        skipButton.setOnClickListener {
            Utils.sharedPreferenceBooleanWrite(this, "hasSeenTour",true)
            dialog.dismiss()
        }
        val takeATourButton: TextView = dialog.findViewById(R.id.tvOnboardingPositive)
        takeATourButton.setOnClickListener {
            dialog.dismiss()
            Utils.sharedPreferenceBooleanWrite(this, "hasSeenTour",true)
            val intent = Intent(this, AppTour::class.java)
            intent.putExtras(this.intent)
            startActivity(intent)
        }

    }

    /**
     * Stores one currency as both default and preferred. Absent, empty or literal "null" values
     * fall back to the Kenyan currency string, while a value like "UGX" is used as it is. The
     * saved user is then used to rebuild the navigation drawer.
     */
    private fun saveDefaultCurrency(initialData: JsonObject) {
        var currencyN : String?=null
        if (initialData.has("default_currency")){
            currencyN = initialData.get("default_currency").asString
        }

        if (!currencyN.isNullOrEmpty() && currencyN != "null"){
            user?.defaultCurrency = currencyN
            user?.preferredCurrency = currencyN
        }else {
            user?.defaultCurrency = getString(R.string.currency_kenya)
            user?.preferredCurrency = getString(R.string.currency_kenya)
        }

        // Save user
        StorageUtils.saveUser(user)
        // Set up navigation drawer
        setUpNavigationDrawer()
    }

    // Save country and city codes from initialData
    private fun saveCountryAndCity(initialData: JsonObject) {
        // "country", "available_vendors" and its "city_code" are all required. A missing one
        // throws, and handleInitialData catches it as a generic error.
        val countryCode = initialData["country"].asString
        val availableVendors = initialData["available_vendors"].asJsonObject
        val cityCode = availableVendors["city_code"].asString

        StorageUtils.saveCountryCode(countryCode)
        StorageUtils.saveCityCode(cityCode)
    }

    private fun saveCopType(initialData: JsonObject) {
        // cop_type must be present and numeric. It is saved right away with the user.
        user?.copType = initialData.get("cop_type").asInt
        StorageUtils.saveUser(user)
    }

    /**
     * Waits 3 s inside lifecycleScope, so the check is cancelled if the activity is destroyed
     * first. With no stored promo link it tries the deep link. Otherwise it opens AddPromoCode
     * with a "promocode" extra, and REORDER_TO_FRONT brings an existing instance forward instead
     * of stacking a new one.
     */
    private fun checkAnyPromoCodes() {
        lifecycleScope.launch {
            try {
                delay(3000L)
                try {
                    if (StorageUtils.promoLinkOpenedApp.isNullOrEmpty()) {
                        handleDeepLink()
                    } else {
                        toast(getString(R.string.you_may_have_promo))
                        val args = intent.extras ?: Bundle()
                        args.putString("promocode", StorageUtils.promoLinkOpenedApp)

                        val addPromoCodeIntent = Intent(this@MainActivity, AddPromoCode::class.java)
                        addPromoCodeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        addPromoCodeIntent.putExtras(args)
                        startActivity(addPromoCodeIntent)

                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * With pending status true, delivery_status 0, 1 or 2 shows the ongoing-orders button unless
     * the loading card is up. Status 3 opens the rate sheet once, only from the initial load and
     * only for rider_id above 1. Status false hides the button, and a reply without the key
     * changes nothing.
     */
    private fun handlePendingDelivery(initialData: JsonObject, fromInitialDelivery: Boolean) {
        try {
            if (initialData.has("pending_delivery")) {
                val order = initialData["pending_delivery"].asJsonObject
                // Check if there is a pending delivery
                val pendingDelivery = order["status"].asBoolean
                if (pendingDelivery) {
                    val deliveryStatus = order["delivery_status"].asInt
                    when (deliveryStatus) {
                        0, 1, 2 -> {
                            // Don't show while the loading card is visible
                            if (cvLoading.visibility != View.VISIBLE) {
                                Utils.showViewCircular(llOngoingOrders)
                            }
                        }
                        3 -> {
                            // Show the rate driver bottom sheet once
                            val riderId = order["rider_id"].asInt
                            if (riderId > 1 && fromInitialDelivery && !rateDriverShown) {
                                rateDriverShown = true
                                bottomSheetUtils?.showRateDriverBottomSheet(order)
                            }
                        }
                        else -> {}
                    }
                } else {
                    // Hide layout if no orders to show
                    Utils.hideViewCircular(llOngoingOrders)
                }
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }


    /**
     * An index equal to the size appends and a smaller one replaces. With size 2, index 2 appends
     * and index 1 replaces. Index 4 throws, and the exception is logged with the list unchanged.
     */
    private fun setLocationItem(index: Int, item: LocationItem) {
        try {
            if (selectedLocations.size <= index) {
                selectedLocations.add(index, item)
            } else {
                selectedLocations[index] = item
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }



    /**
     * Index 0 is tagged "PICKUP". Other indices are tagged "RETURN" for no-destination orders and
     * "" otherwise. If more than one source is non-null, each overwrites the same slot, so a saved
     * location wins over a manual one, which wins over a place. A zoom failure before the map is
     * ready is caught with the rest.
     */
    fun addLocationItems(index: Int, place: Place?, recipientName: String?, recipientPhone: String?, manualLocationItem: ManualLocationItem?, savedLocationItem: SavedLocationItem?) {
        try {
            if (place != null) {
                if (index == 0) {
                    setLocationItem(index, LocationItem(place, index, "PICKUP"))
                } else {
                    if (StorageUtils.isNoDestinationOrder()) {
                        setLocationItem(index, LocationItem(place, recipientName, recipientPhone, index, "RETURN"))
                    } else {

                        setLocationItem(index, LocationItem(place, recipientName, recipientPhone, index, ""))
                    }
                }
            }

            if (manualLocationItem != null) {
                if (index == 0) {
                    setLocationItem(index, LocationItem(manualLocationItem, index, "PICKUP"))
                } else {
                    if (StorageUtils.isNoDestinationOrder()) {
                        setLocationItem(index, LocationItem(manualLocationItem, recipientName, recipientPhone, index, "RETURN"))
                    } else {
                        setLocationItem(index, LocationItem(manualLocationItem, recipientName, recipientPhone, index, ""))
                    }
                }
            }


            if (savedLocationItem != null) {
                if (index == 0) {
                    setLocationItem(index, LocationItem(savedLocationItem, index, "PICKUP"))
                } else {
                    if (StorageUtils.isNoDestinationOrder()) {
                        setLocationItem(index, LocationItem(savedLocationItem, recipientName, recipientPhone, index, "RETURN"))
                    } else {
                        setLocationItem(index, LocationItem(savedLocationItem, recipientName, recipientPhone, index, ""))
                    }
                }
            }

            zoomToSelectedLocations()
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Every fix is saved and may trigger loadInitialData, whose flags turn repeat calls into
     * no-ops after a load starts or succeeds.
     */
    override fun onLocationChanged(location: Location) {
        lastLatLng = LatLng(location.latitude, location.longitude)
        StorageUtils.saveLocation(lastLatLng!!)
        showSavedLocationOnMap()

        val accessToken = StorageUtils.accessToken

        if (!accessToken.isNullOrBlank()){
            loadInitialData()
        }
    }

    /**
     * Sets up map-based state. It creates TrackingUtils for this map, subscribes to driver data
     * and shows any saved location with its pulse. The blue dot appears only if permission is
     * already granted, and the built-in location button stays off because the FAB takes its place.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        trackingUtils = TrackingUtils(this, googleMap)

        observeDriverData()

        showSavedLocationOnMap()

        if (Utils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.googleMap?.isMyLocationEnabled = true
        }
        this.googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL

        val uiSettings = this.googleMap?.uiSettings
        uiSettings?.isMyLocationButtonEnabled = false
        uiSettings?.isCompassEnabled = false

        // Load the map style from a raw JSON resource
        val mapStyleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)

        // Set the map style as defined in the style options
        this.googleMap?.setMapStyle(mapStyleOptions)

        // Once the camera settles, the FAB returns if it is hidden, unless zoomToCurrentLocation
        // hid it less than 600 ms ago.
        this.googleMap?.setOnCameraIdleListener {
            if (fabMyLocation.visibility != View.VISIBLE) {
                if (canShowFab){
                    Utils.showViewCircular(fabMyLocation)
                }

            }
        }

        // Returning false keeps the map's default marker handling. The extra handling runs only
        // while the tracking sheet is not expanded. More than two selected locations open the
        // stops sheet, and fewer open location entry.
        this.googleMap?.setOnMarkerClickListener {
            // Only react while the tracking bottom sheet is not expanded
            val trackingBottomSheet = bottomSheetUtils?.getBottomSheet(R.id.bsTracking)
            if (!BottomSheetUtils.isBottomSheetExpanded(trackingBottomSheet!!)) {
                analytics.trackEvent("Tap Map Marker")
                bottomSheetUtils?.collapseBottomSheet(bottomSheetUtils?.getBottomSheet(R.id.bsOrder))
                bottomSheetUtils?.orderFragment?.resetOrderState()

                if (selectedLocations.size > 2){
                    bottomSheetUtils?.showAddStopsBottomSheet(false)
                }else {
                    bottomSheetUtils?.showEnterLocationsBottomSheet()
                }
            }
            false

        }
        // Stores the visible bounds as they are when the map first becomes ready.
        StorageUtils.saveLatlngBounds(getVisibleBounds())

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A grant goes straight to requesting updates. A refusal shows the explanation dialog
            // again, which offers to ask once more or exit.
            PermissionUtils.REQUEST_CODE_PERMISSIONS -> {
                if (PermissionUtils.locationPermissionGranted(applicationContext)) {
                    requestLocationUpdates()
                } else {
                    showPermissionDialog()
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Receivers are registered only from here, so a resume without network neither refreshes
        // state nor registers them.
        if (!Utils.isNetworkConnected(applicationContext)) {
            return
        }
        bottomSheetUtils?.orderFragment?.reloadUser()
        bottomSheetUtils?.orderFormFragment?.onHostResumed()
        user = StorageUtils.user
        setUpNavigationDrawer()
        // Runs on every online resume and assigns new receiver objects each time, after the
        // receivers from an earlier resume are unregistered.
        connectivityReceiver?.let { unregisterReceiver(it) }
        signOutReceiver?.let { unregisterReceiver(it) }
        rescheduleReceiver?.let { unregisterReceiver(it) }
        registerReceivers()
        // Lets AppUpdateUtil check the update state whenever the screen returns.
        AppUpdateUtil.onResume(this)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets the map draw beneath it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Inject dependencies (the layout's fragments read the injected helpers as they are inflated)
        Utils.component?.inject(this)

        // Create main activity
        setContentView(R.layout.main_activity)

        // Is the user signed up to social club?
        signedUpToSocialClub = intent.getBooleanExtra("SIGNED_UP_TO_SOCIALCLUB",false)

        // Is this a new login operation?
        isNewLogin = intent.getBooleanExtra("isNewLogin", false)

        // Check if location permission is granted
        requestLocationPermission()

        // Toolbar
        setUpToolbar()

        // Initialize views
        initViews()

        // Connect to Google Play services to get locations
        buildGoogleApiClient()

        // Check internet connection
        Utils.checkNetworkConnection(this)

        // Clears any saved edit mode whenever this screen starts.
        StorageUtils.saveIsEditStatus(false)

        // Initialize Freshchat
        initFreshchat()

        // The restore-id receiver is registered whether or not the user is signed in.
        registerFreshchatReceiver()

        // With no token, the user is logged out and none of the signed-in setup runs.
        if (isLoggedIn()) {

            // Load initial data
            loadInitialData()

            initFirebase()

            // Verify user token by sending a token check request
            observeAccountValidity()

            // Check if business account
            checkBusinessAccount()

        } else {
            // Token is absent. Kick-out the user to login again!
            Utils.logOut(this)
        }


        Utils.getVaultId()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismiss loading dialog
        loadingDialog?.dismiss()

        // Send close event to analytics
        analytics.flush()

        // Unregister receivers
        unregisterReceivers()

        // Stop location updates and release the client
        googleApiClient?.let {
            // Updates are removed only on a connected client, and the client is disconnected
            // either way.
            if (it.isConnected) locationApi?.removeLocationUpdates(it, this)
            it.disconnect()
        }

    }


    private fun isLoggedIn(): Boolean {
        return !StorageUtils.accessToken.isNullOrBlank()
    }


    /**
     * Returns when offline. It starts only with both flags false and a saved location, so early
     * fixes before one exists do nothing. Sequence: first call sets fetchingData; calls in flight
     * return; success sets initialDataLoaded, hides the loading dialog, applies the data and
     * checks promo codes.
     */
    fun loadInitialData() {
        if (!Utils.isNetworkConnected(applicationContext)) {
            return
        }
        if (!fetchingData && !initialDataLoaded && StorageUtils.savedLocation != null) {
            fetchingData = true
            val initialDataLiveData = mainViewModel?.getInitialData(this)

            initialDataLiveData?.observe(this, Observer { response ->
                when (response.status) {
                    ResultStatus.SUCCESS -> {
                        initialDataLoaded = true
                        Utils.hideLoadingDialog(loadingDialog)
                        handleInitialData(response.getJson())
                        checkAnyPromoCodes()
                    }
                    ResultStatus.ERROR -> {
                        // Clearing both flags lets the next location or connectivity event retry
                        // the request. The ERRORMESSAGE branch clears them as well.
                        fetchingData = false
                        initialDataLoaded = false
                        Utils.showMessageFromString(applicationContext, ErrorUtils.processError(response.throwable))
                    }
                    ResultStatus.ERRORMESSAGE -> {
                        // Handle generic errors
                        fetchingData = false
                        initialDataLoaded = false
                        response.getJson()?.let { json ->
                            json.getAfterCheck("message")?.asString?.let {
                                Utils.showMessageFromString(
                                    this,
                                    it
                                )
                            }
                            json.getAfterCheck("reason")?.asString?.let {
                                Utils.showMessageFromString(
                                    this,
                                    it
                                )
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Applies only to business accounts (defaultAccount 1) whose copUserType is 2. Setup counts as
     * incomplete when the primary business unit is null or 0, or the industry is null. A
     * social-club signup both checks status and, after 5 s, shows the signup dialog. The later
     * unverified or pending check can request the status a second time.
     */
    private fun checkBusinessAccount() {
        // Business account
        if (StorageUtils.defaultAccount == 1) {
            StorageUtils.user?.let { user ->
                if (user.copUserType == 2) {
                    // Go to BusinessAccSetUp if the account details are not complete
                    val completeAccountSetUp = user.primaryBusinessUnit != null && user.primaryBusinessUnit != 0 && user.industryId != null
                    if (!completeAccountSetUp) {
                        val nextPage = Intent(this, BusinessAccSetUp::class.java)
                        nextPage.putExtras(intent)
                        startActivity(nextPage)
                    }

                    if (signedUpToSocialClub){
                        lifecycleScope.launch {
                            StorageUtils.user?.copId?.let { checkSocialMediaStatus(it) }
                            DelayedDialogTask(this@MainActivity).run()
                        }
                    }

                    if (user.verified_social_media_business == null || user.social_media_business_approval_status == null || user.social_media_business_approval_status == 0 || user.social_media_business_approval_status == 1) {
                        if (user.copId!=null && user.copId!!.isNotEmpty()){
                            checkSocialMediaStatus(user.copId!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each field is parsed from the JSON element's text, so a number 1 gives 1. Verified 1 with
     * approval 1 opens the status dialog with true, verified 2 with approval 1 opens it with
     * false, and other pairs save the values without a dialog.
     */
    private fun checkSocialMediaStatus(copId: String) {
        mainViewModel?.getSocialStatus(copId)?.observe(this, Observer { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    response.getJson()?.get("data")

                    StorageUtils.user?.let { user ->
                        user.verified_social_media_business =
                            Integer.parseInt(response.getJson()?.get("verified_social_media_business").toString())
                        user.social_media_business_approval_status =
                            Integer.parseInt(response.getJson()?.get("social_media_business_approval_status").toString())

                        StorageUtils.saveUser(user)

                        if (user.verified_social_media_business != null && user.verified_social_media_business == 1
                            && user.social_media_business_approval_status != null && user.social_media_business_approval_status == 1
                        ) {
                            SocialClubStatusDialog(
                                this,
                                this,
                                user.copId!!,
                                true,
                                mainViewModel
                            ).show()
                        } else if (user.verified_social_media_business != null && user.verified_social_media_business == 2
                            && user.social_media_business_approval_status != null && user.social_media_business_approval_status == 1
                        ) {
                            SocialClubStatusDialog(
                                this,
                                this,
                                user.copId!!,
                                false,
                                mainViewModel
                            ).show()
                        }


                    }

                }
                ResultStatus.ERROR -> {
                    Timber.e(response.throwable)
                }
                else -> {
                }
            }
        })

    }

    /**
     * The receiver below is a property, built when the activity is constructed, so it exists
     * before onCreate registers it here.
     */
    private fun registerFreshchatReceiver() {
        val freshchatEventBroadcastFilter = IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated")
        getLocalBroadcastManager()?.registerReceiver(freshchatRestoreReceiver, freshchatEventBroadcastFilter)
    }

    private val freshchatRestoreReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The id is read back from the SDK instead of the intent. It is uploaded only while
            // the user has not been identified with a restore id.
            val restoreId = Freshchat.getInstance(applicationContext).user.restoreId
            if (!isIdentified()) {
                saveFreshChatRestoreId(restoreId)
            }
        }
    }

    /**
     * Sends the id to the server. After a SUCCESS with a body, the chat user is identified with
     * the email and this id. progressBar is hidden for every status.
     */
    fun saveFreshChatRestoreId(freshChatRestoreId: String) {
        mainViewModel?.setFreshChatRestoreId(freshChatRestoreId)?.observe(this, Observer { response ->
            Utils.hideView(progressBar)
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    if (response.getJson() != null) {
                        user?.emailAddress?.let {
                            // This uses the restore id passed to this method.
                            getOrCreateFreshchat(applicationContext)?.identifyUser(it, freshChatRestoreId)
                        }
                    }
                }
                ResultStatus.ERROR -> {
                    response.getJson()
                }
                else -> {
                }
            }
        })
    }

    /**
     * One LocalBroadcastManager per application, reached through the application context.
     */
    fun getLocalBroadcastManager(): LocalBroadcastManager? {
        return LocalBroadcastManager.getInstance(applicationContext)
    }

    /**
     * Unregistering a receiver that was never registered throws, for example after an offline
     * resume, and that is logged instead of crashing onDestroy.
     */
    private fun unregisterReceivers() {
        try {
            connectivityReceiver?.let { unregisterReceiver(it) }
            signOutReceiver?.let { unregisterReceiver(it) }
            rescheduleReceiver?.let { unregisterReceiver(it) }
            fcmReceiver?.let { getLocalBroadcastManager()?.unregisterReceiver(it) }
            getLocalBroadcastManager()?.unregisterReceiver(freshchatRestoreReceiver)
        } catch (e: RuntimeException) {
            Timber.e(e)
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Each driver update goes to TrackingUtils, which exists only after onMapReady.
     */
    private fun observeDriverData() {
        driverViewModel?.observeDriver()?.observe(this, Observer { data ->
            trackingUtils?.processDriverData(data)
        })
    }

    /**
     * The NPS bar is offered only when the token check returns valid true.
     */
    private fun observeAccountValidity() {
        val verificationLiveData = mainViewModel?.verifyUserToken()

        verificationLiveData?.observe(this, Observer { response ->
            when (response.status) {
                ResultStatus.SUCCESS -> {
                    val json = response.getJson()
                    val valid = json?.get("valid")?.asBoolean

                    if (valid == true) {
                        showNpsPrompt()
                    }
                }
                ResultStatus.ERROR -> {
                    // Handle bad requests
                    response.throwable?.let {
                        Utils.showMessageFromString(applicationContext, ErrorUtils.processError(it))
                    }
                }
                else -> {

                }
            }

        })
    }

    fun getCurrentSelectedId(): Int? {
        return selectedId
    }

    fun updateSelectedId(id: Int) {
        selectedId = id
    }

    fun selectTab(tab: Int) {
        selectedTab = tab
    }

    // Replaces the route polyline on the map
    fun drawPolyline(polyline: PolylineOptions) {
        // Only one route is kept: the previous polyline is removed before the new one is added.
        this.polyline?.remove()
        this.polyline = googleMap?.addPolyline(polyline)
    }

    /**
     * The drawable is scaled to a 60 by 60 px bitmap and tinted black. A resource that is not a
     * BitmapDrawable fails the cast, and the failure is only logged, which leaves the icon
     * unchanged.
     */
    fun setNavigationIcon(showMenuIcon: Boolean) {
        try {
            val drawable: Drawable = if (showMenuIcon) {
                resources.getDrawable(R.drawable.ic_navigation)
            } else {
                resources.getDrawable(R.drawable.ic_back)
            }
            val bitmap = (drawable as BitmapDrawable).bitmap
            val scaledDrawable = BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, 60, 60, true))
            scaledDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
            drawerToggle?.setHomeAsUpIndicator(scaledDrawable)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    // Receiver for new FCM tokens and reschedule notifications
    inner class NewFcmBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("Getting BroadcastReceiver.. " + intent.extras)
            when (intent.action) {
                "new_fcm_token_action" ->

                    // Save this token
                    lifecycleScope.launch(Dispatchers.Main) {
                        try {
                            val token = intent.getStringExtra("new_token")
                            token?.let {
                                mainViewModel?.saveFcmToken(it)
                            }
                        } catch (e: Exception) {
                            // Send exception
                            Timber.e(e)
                        }

                    }
                "NEW_RESCHEDULE_ACTION" -> handleIntent(intent)
                else -> {
                }
            }
        }
    }

    /**
     * Handles reallocation pushes that carry fcm = true. It can arrive from the launch intent, the
     * reschedule receiver or the FCM local receiver. A model whose pushDescription is empty is
     * dropped. A RESCHEDULE push shows the reschedule dialog only while the activity is not
     * finishing.
     */
    fun handleIntent(intent: Intent) {
        if (!intent.getBooleanExtra("fcm", false)) {
            return
        }
        val pushDescription = intent.getStringExtra("push_description")
        if (pushDescription == ReallocationModelDescription.NOTIFICATION.name) {
            val reallocationModel = createReallocationModel(intent)
            if (reallocationModel.pushDescription.isNullOrEmpty()) return
            Timber.d("reallocationModel = $reallocationModel")
            lifecycleScope.launch {
                if (!isFinishing) {
                }
            }
        } else if (pushDescription == ReallocationModelDescription.RESCHEDULE.name) {
            val reallocationModel = createReallocationModel(intent)
            if (reallocationModel.pushDescription.isNullOrEmpty()) return
            Timber.d("reallocationModel = $reallocationModel")
            lifecycleScope.launch {
                if (!this@MainActivity.isFinishing) {
                    ReschedulePickupDialog(this@MainActivity, reallocationModel, mainViewModel).show()
                }
            }
        }
    }

    /**
     * Its run suspends for 5 s before showing the social-club signup dialog. Started from
     * lifecycleScope, it is cancelled if the activity is destroyed during the wait.
     */
    class DelayedDialogTask(
        private val activity: MainActivity
    ) {
        suspend fun run() {
            delay(5000) // Wait for 5 seconds
            SocialClubSignupDialog(activity).show()
        }
    }

}
