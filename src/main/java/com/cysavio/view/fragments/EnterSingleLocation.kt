/*
 * Lets the user pick one more drop-off location for an order in one of three ways: a Places
 * prediction typed into the search field, a pin at the map camera's centre, or a saved or frequent
 * location fetched through OrderViewModel. Every route ends in applySelectedLocation, which stores
 * the choice, logs analytics and then either asks for recipient name and phone or calls
 * addExtraDestination. addExtraDestination passes the stored choice and recipient details to
 * MainActivity.addLocationItems and clears the form. The MapView needs the fragment's lifecycle
 * calls forwarded to it, and initViews must run before any watcher or click handler, since they
 * rely on the adapters and watcher it creates.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.graphics.PorterDuff
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiConstants
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.adapters.LocationSuggestionAdapter
import app.adapters.SavedLocationAdapter
import app.network.callbacks.OrderViewModel
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.Places
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.ManualLocationItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import java.io.IOException
import java.util.Locale
import javax.inject.Inject

class EnterSingleLocation : Fragment(), View.OnClickListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
    SavedLocationAdapter.SavedLocationClickListener {

    /**
     * Host activity, cast once in initViews; many later calls dereference it with !!, so they
     * assume the fragment is attached.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Resolves a prediction's placeId into a full Place when a suggestion row is tapped.
     */
    private var geoDataClient: GeoDataClient? = null
    private var googleMap: GoogleMap? = null
    /**
     * applySelectedLocation assigns all three of these from its arguments, and each caller in this
     * class passes one non-null value and two nulls, so at most one of them is set at a time.
     */
    private var selectedPlace: Place? = null
    private var manualLocation: ManualLocationItem? = null
    private var savedLocation: SavedLocationItem? = null
    private var placesAdapter: LocationSuggestionAdapter? = null
    private var savedLocationsAdapter: SavedLocationAdapter? = null
    /**
     * Result of the latest reverse geocode; it is null while a lookup for the current camera
     * position is still running.
     */
    private var geocodedLocation: ManualLocationItem? = null
    private var savedLayoutManager: LinearLayoutManager? = null
    private var suggestionsLayoutManager: ListLinearLayoutManager? = null
    /**
     * Records whether locationTextWatcher is registered on etSearchLocation, so
     * attachLocationWatcher can remove it before adding it and it never fires twice per edit.
     */
    private var textWatcherAttached = false
    private var recipientPhone: String? = null
    /**
     * Cleared by applySelectedLocation so the setText that fills in the chosen name does not show
     * flSetDestinationOnMap; afterTextChanged sets it back to true after that same edit.
     */
    private var suggestionsEnabled = true
    /**
     * Passed on to showAddStopsBottomSheet when the stop is added.
     */
    private var addingStop = false
    private var recipientName: String? = null
    /**
     * Latest text from the search field; together with filterQuery it decides whether a delayed
     * filter run has new input.
     */
    private var lastTypedText: String? = null
    private lateinit var locationTextWatcher: TextWatcher

    /**
     * True only while the phone field holds at least 10 characters; the name watcher reads it.
     */
    private var searchEnabled = false
    /**
     * Ensures the camera jumps to the stored location only the first time map mode is opened.
     */
    private var savedLocationShown = false

    lateinit var rootView: View
    private var viewModel: OrderViewModel? = null
    private var user: UserItem? = null
    /**
     * Replaced as a whole by each successful response; the adapter is built with this initial
     * empty list and later receives dropoffLocations through setSavedLocations.
     */
    private var savedLocations = ArrayList<SavedLocationItem>()
    private var dropoffLocations = ArrayList<SavedLocationItem>()
    private var filterQuery: String? = null
    /**
     * Both trackers are filled by the inject call in onCreateView and must be set before onClick
     * or applySelectedLocation uses them.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Runs after onViewCreated, so rootView already exists. The MapView is created with the saved
     * state and resumed at once so it draws immediately; getMapAsync later delivers onMapReady.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootView.findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
        rootView.findViewById<MapView>(R.id.map).onResume()
        rootView.findViewById<MapView>(R.id.map).getMapAsync(this)
    }

    override fun onResume() {
        super.onResume()
        // The MapView does not follow the fragment lifecycle by itself, so each of these callbacks
        // forwards the matching call to it.
        rootView.findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        rootView.findViewById<MapView>(R.id.map).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Destroyed before super so the view is still usable while the map releases its resources.
        rootView.findViewById<MapView>(R.id.map).onDestroy()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated and the fragment injected here; everything else is set up later in
        // initViews.
        rootView = inflater.inflate(R.layout.fragment_enter_single_location, container, false)
        val app = Utils.getComponent()
        app?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Order matters: createTextWatcher must run before attachLocationWatcher, because
     * locationTextWatcher is lateinit. setupSavedAdapter runs before observeResponses, so a
     * response delivered straight away finds the adapter in place.
     */
    private fun initViews() {
        mainActivity = activity as MainActivity?
        user = StorageUtils.getUser()
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        createTextWatcher()
        rootView.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(mainActivity?.applicationContext!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        geoDataClient = Places.getGeoDataClient((mainActivity)!!)
        suggestionsLayoutManager = ListLinearLayoutManager(mainActivity!!)
        rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions).layoutManager = suggestionsLayoutManager
        rootView.findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.bAddStop).setOnClickListener(this)
        rootView.findViewById<FrameLayout>(R.id.flSetDestinationOnMap).setOnClickListener(this)
        rootView.findViewById<MaterialButton>(R.id.btSetPinLocation).setOnClickListener(this)
        rootView.findViewById<CardView>(R.id.cvInstructions).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.ll_suggestions).setOnClickListener(this)
        setupSavedAdapter()
        observeResponses()
        Utils.showView(rootView.findViewById(R.id.ll_frequent_and_saved))
        setupPlacesAdapter()
        attachLocationWatcher()
        setupSuggestionsList()
        setupRecipientFields()
    }

    private fun setupPlacesAdapter() {
        // Returns without replacing the adapter when there is no activity or getVisibleBounds
        // gives null, so any earlier adapter stays. openSearch calls this again to use the bounds
        // visible at that moment.
        val mainActivity = this.mainActivity ?: return
        val bounds = mainActivity.getVisibleBounds() ?: return
        placesAdapter = LocationSuggestionAdapter(
            mainActivity, bounds, rootView.findViewById(R.id.progressBar)
        )
        rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions).adapter = placesAdapter
    }

    private fun attachLocationWatcher() {
        // Removing the watcher first keeps repeated calls from openSearch from stacking duplicate
        // watchers.
        if (textWatcherAttached) {
            rootView.findViewById<EditText>(R.id.etSearchLocation).removeTextChangedListener(locationTextWatcher)
        }
        rootView.findViewById<EditText>(R.id.etSearchLocation).addTextChangedListener(locationTextWatcher)
        textWatcherAttached = true
    }

    private fun setupSuggestionsList() {
        // A tap on a suggestion row takes the prediction at that position and fetches its Place
        // asynchronously. freezeAndClose copies the buffer into a list and releases it, and the
        // first entry is used. A failed task or an empty buffer throws inside the try and is only
        // logged, so nothing is selected.
        rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions)
            .addOnItemTouchListener(RecyclerTouchListener(mainActivity!!, object : RecyclerTouchListener.OnItemGestureListener {
                override fun onItemClick(view: View?, position: Int?) {
                    val prediction = placesAdapter?.getItem(position)
                    if (prediction != null) {
                        val placeResult = geoDataClient?.getPlaceById(prediction.placeId!!)
                        placeResult?.addOnCompleteListener { task ->
                            try {
                                applySelectedLocation(DataBufferUtils.freezeAndClose(task.result)[0], null, null)
                            } catch (err: Exception) {
                                Timber.e(err)
                            }
                        }
                    }
                }
                override fun onItemLongPress(view: View?, position: Int?) { }
                override fun onItemDoubleTap(view: View?, position: Int?) { }
            }))
    }

    private fun setupRecipientFields() {
        // On every keystroke the name watcher hides the suggestion list. Once the phone watcher
        // has set searchEnabled and the name reaches 2 characters, it records both values and
        // shows bAddStop. The name is not trimmed here, although the phone watcher trims it.
        rootView.findViewById<EditText>(R.id.etRecipientName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                if (searchEnabled && s.length > 1) {
                    recipientName = s.toString()
                    recipientPhone = rootView.findViewById<EditText>(R.id.etRecipientPhoneNumber).text.toString()
                    Utils.showView(rootView.findViewById<Button>(R.id.bAddStop))
                    Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                } else {
                    Utils.hideView(rootView.findViewById<Button>(R.id.bAddStop))
                }
            }
            override fun afterTextChanged(s: Editable) {
                placesAdapter?.notifyDataSetChanged()
            }
        })

        rootView.findViewById<EditText>(R.id.etRecipientPhoneNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                // Spaces and control characters are trimmed, so a name of only blanks does not
                // count toward the 2-character minimum.
                val name = rootView.findViewById<EditText>(R.id.etRecipientName).text.toString().trim { it <= ' ' }
                // At least 10 characters counts as a complete number and enables searchEnabled,
                // which the name watcher also requires. A name of 2 or more characters then
                // records the name in recipientName and the number as recipientPhone.
                if (s.toString().length > 9) {
                    // The avatar tint shows whether the number has reached the required length: a
                    // secondary text colour once it is long enough, colorError below.
                    rootView.findViewById<ImageView>(R.id.ivPhoneAvatar).setColorFilter(context?.resources!!.getColor(R.color.colorSecondaryText))
                    searchEnabled = true
                    if (name.length > 1) {
                        recipientName = name
                        recipientPhone = s.toString()
                        Utils.showView(rootView.findViewById<Button>(R.id.bAddStop))
                        Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                        // Hiding the keyboard here means the form is complete, and the next step
                        // is tapping bAddStop.
                        Utils.hideKeyboard(activity!!)
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPhoneAvatar).setColorFilter(context?.resources!!.getColor(R.color.colorError))
                    searchEnabled = false
                    Utils.hideView(rootView.findViewById<Button>(R.id.bAddStop))
                }
            }
            override fun afterTextChanged(s: Editable) {
                placesAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Public entry point for reopening the search. It stores addingStop for the later bottom
     * sheet, reloads the user so the cop-type check in applySelectedLocation is current, rebuilds
     * the places adapter, and attaches the watcher again after map mode removed it.
     */
    fun openSearch(addingStop: Boolean) {
        this.addingStop = addingStop
        user = StorageUtils.getUser()
        Utils.showKeyboard(activity)
        setupPlacesAdapter()
        rootView.findViewById<EditText>(R.id.etSearchLocation).requestFocus()
        attachLocationWatcher()
    }

    private fun setupSavedAdapter() {
        // Vertical list of saved and frequent drop-offs; taps come back through onItemClick
        // because this fragment is passed as the listener.
        savedLayoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).layoutManager = savedLayoutManager
        rootView.findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).setHasFixedSize(false)
        savedLocationsAdapter = SavedLocationAdapter(requireContext(), savedLocations, this, false)
        rootView.findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).adapter = savedLocationsAdapter
    }

    private fun showSavedMapLocation() {
        // Moves the camera to the stored location at zoom 16 at most once per fragment instance,
        // and only when one is stored; otherwise the camera stays where it is.
        if (!savedLocationShown) {
            if (StorageUtils.getSavedLocation() != null) {
                savedLocationShown = true
                Utils.showLocation(googleMap, StorageUtils.getSavedLocation(), 16f)
            }
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
        // Camera-idle events drive reverse geocoding, so the pin position is only turned into text
        // once the map has been set up here.
        map.setOnCameraIdleListener(this)
    }

    override fun onCameraIdle() {
        // Each stop of the camera clears the last result and starts a new lookup on a separate
        // thread, because Geocoder does a blocking lookup.
        val center = googleMap?.cameraPosition?.target
        if (center != null) {
            geocodedLocation = null
            Thread { reverseGeocode(center) }.start()
        }
    }

    private fun reverseGeocode(location: LatLng) {
        val geocoder = Geocoder(context ?: return, Locale.ENGLISH)
        try {
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses!!.isNotEmpty()) {
                val address = addresses[0]
                val addressText = with(StringBuilder()) {
                    val maxLineIndex = address.maxAddressLineIndex
                    if (maxLineIndex > 0) {
                        for (index in 0..maxLineIndex) {
                            append(address.getAddressLine(index))
                            append(" ")
                        }
                    } else if (maxLineIndex == 0) {
                        append(address.getAddressLine(maxLineIndex))
                    }
                    toString()
                }
                // Views and fields are touched on the UI thread, so the result is posted back to
                // rootView.
                rootView.post {
                    // A later camera stop has superseded this lookup.
                    if (location != googleMap?.cameraPosition?.target) return@post
                    rootView.findViewById<EditText>(R.id.etSearchLocation).setText(addressText)
                    // The country code from the geocoder is kept with the address text and
                    // coordinates.
                    geocodedLocation = ManualLocationItem(addressText, location, address.countryCode)
                }
            }
        } catch (ioException: IOException) {
            Timber.e(ioException)
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            // Enters pin mode. The watcher is removed so that setText from reverse geocoding does
            // not trigger filtering or the suggestion list; openSearch attaches it again.
            R.id.flSetDestinationOnMap -> {
                Utils.showView(rootView.findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
                showSavedMapLocation()
                Utils.hideKeyboard(requireActivity())
                Utils.hideView(rootView.findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                rootView.findViewById<EditText>(R.id.etSearchLocation).removeTextChangedListener(locationTextWatcher)
                textWatcherAttached = false
            }
            R.id.btSetPinLocation -> {
                // geocodedLocation is null from each camera stop until its reverse geocode has
                // succeeded, and until then the tap does nothing.
                if (geocodedLocation == null) return
                Utils.hideView(rootView.findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
                applySelectedLocation(null, geocodedLocation, null)
            }
            R.id.llBack -> {
                // Back presses are recorded before control goes to the bottom-sheet handling in
                // MainActivity.
                analytics.trackEvent("Go Back")
                mainActivity?.bottomSheetUtils?.processBackPress()
            }
            R.id.cvInstructions -> Utils.hideView(rootView.findViewById<CardView>(R.id.cvInstructions))
            R.id.bAddStop -> addExtraDestination()
            // Opens the saved-locations bottom sheet with both flags false.
            R.id.ll_suggestions -> mainActivity?.bottomSheetUtils?.showSavedLocationsBottomSheet(false, false)
        }
    }

    private fun observeResponses() {
        // Observed with this fragment as lifecycle owner. SUCCESS passes the body to
        // handleLocationsResponse, and ERROR shows a message built by ErrorUtils. ERRORMESSAGE
        // shows "message" and "reason" separately, so both can appear. Any other status is
        // ignored.
        viewModel?.fetchSavedFreight(1)?.observe(this, Observer<ApiResult> { apiResult ->
            when(apiResult.status) {
                ResultStatus.SUCCESS -> apiResult.json?.let { output ->
                    handleLocationsResponse(output)
                }
                ResultStatus.ERROR -> Utils.showMessageFromString(requireActivity(), ErrorUtils.processError(apiResult.throwable))
                ResultStatus.ERRORMESSAGE -> apiResult.json?.let { output ->
                    output.getAfterCheck("message")?.asString?.let { message ->
                        Utils.showMessageFromString(activity, message)
                    }
                    output.getAfterCheck("reason")?.asString?.let { reason ->
                        Utils.showMessageFromString(activity, reason)
                    }
                }
                else -> { }
            }
        })
    }

    private fun handleLocationsResponse(response: JsonObject) {
        // Only a body whose code field is 200 changes the list; any other code leaves the current
        // list and visibility as they are.
        if (response.get("code").asInt == 200) {
            val savedLocations = response.get("saved_locations").asJsonArray
            val frequentLocations = response.get("frequent_locations").asJsonArray
            // The saved and frequent arrays are each passed to Utils.addTypeAndAddress with a
            // different boolean flag. The frequent entries are then appended to the saved
            // JsonArray, and the combined array is parsed by Gson into the field.
            Utils.addTypeAndAddress(savedLocations, true)
            Utils.addTypeAndAddress(frequentLocations, false)
            savedLocations.addAll(frequentLocations)
            this.savedLocations = Gson().fromJson(savedLocations, object : TypeToken<ArrayList<SavedLocationItem>>() { }.type)
            dropoffLocations.clear()
            // An entry is kept if either wayPointType or type equals "DROPOFF". For example, with
            // 2 saved and 3 frequent entries, where one saved and two frequent entries match, the
            // adapter receives 3 items.
            for (location in this.savedLocations) {
                if (location.wayPointType == "DROPOFF" || location.type == "DROPOFF") {
                    dropoffLocations.add(location)
                }
            }
            savedLocationsAdapter?.setSavedLocations(dropoffLocations)
            Utils.showView(rootView.findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
        }
    }

    private fun applySelectedLocation(selected: Place?, manual: ManualLocationItem?, saved: SavedLocationItem?) {
        selectedPlace = selected
        manualLocation = manual
        savedLocation = saved
        // Prevents the setText calls below from showing the map option; afterTextChanged sets it
        // back to true.
        suggestionsEnabled = false

        selected?.let {
            // A chosen Place fills the field with its name and logs two Firebase events with the
            // same extra_destination parameter.
            rootView.findViewById<EditText>(R.id.etSearchLocation).setText(it.name)
            val params = ParametersBuilder()
            params.param("extra_destination", selected.name.toString())
            googleAnalyticsProvider.logEventWithParams("Add Extra Destination", params)
            googleAnalyticsProvider.logEventWithParams("add_location", params)
        }
        manual?.let {
            // A pinned location fills the field with its street address; the parameter is only
            // added when the address is non-null.
            rootView.findViewById<EditText>(R.id.etSearchLocation).setText(manual.streetAddress)
            val params = ParametersBuilder()
            manual.streetAddress?.let { params.param("extra_destination", it) }
            googleAnalyticsProvider.logEventWithParams("add_extra_destination", params)
        }

        // In dedicated multi-destination mode the text now in the search field is sent to both
        // trackers. For a saved location that is whatever the user last typed, because the saved
        // branch does not set the field.
        if (StorageUtils.isDedicatedMultiDestination()) {
            val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
            properties.put("Delivery location", rootView.findViewById<EditText>(R.id.etSearchLocation).text.toString().trim())
            analytics.trackWithProperties("Enter delivery location for multi-destination", properties)
            val googleAnalyticsBundle = ParametersBuilder()
            googleAnalyticsBundle.param("multi_destination_drop_off", rootView.findViewById<EditText>(R.id.etSearchLocation).text.toString().trim())
            googleAnalyticsProvider.logEventWithParams("add_destination", googleAnalyticsBundle)
        }

        // Users of this cop type enter recipient details before the stop is added
        if (user?.copType == ApiConstants.RequestCodes.recipientCopType()) {
            // The stop is not added yet: bAddStop appears only after the recipient watchers accept
            // a name and phone, and its click then calls addExtraDestination.
            Utils.showView(rootView.findViewById<LinearLayout>(R.id.llRecipientInformation))
            rootView.findViewById<EditText>(R.id.etRecipientName).requestFocus()
        } else {
            addExtraDestination()
        }
    }

    private fun addExtraDestination() {
        analytics.trackEvent("Add Extra Destination")
        // The index is the current size of selectedLocations, so the new stop is appended; with 2
        // stops already present it goes in at index 2.
        mainActivity?.addLocationItems(mainActivity?.selectedLocations?.size!!, selectedPlace, recipientName, recipientPhone, manualLocation, savedLocation)
        mainActivity?.bottomSheetUtils?.showAddStopsBottomSheet(addingStop)
        // Clearing the search field fires locationTextWatcher if it is attached, and its
        // afterTextChanged then shows the saved list again for an empty field.
        rootView.findViewById<EditText>(R.id.etSearchLocation).text.clear()
        rootView.findViewById<EditText>(R.id.etRecipientName).text.clear()
        rootView.findViewById<EditText>(R.id.etRecipientPhoneNumber).text.clear()
        Utils.hideView(rootView.findViewById<LinearLayout>(R.id.llRecipientInformation))
        Utils.hideView(rootView.findViewById<Button>(R.id.bAddStop))
        Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
    }

    private fun filterLocations(query: CharSequence) {
        // Every keystroke records its text and schedules a check one second later. When "a" and
        // then "ab" are typed quickly, both runs see lastTypedText "ab": the first filters "ab"
        // and stores it in filterQuery, and the second finds them equal and skips.
        lastTypedText = query.toString()
        try {
            if (query.isNotEmpty()) {
                // Empty text does not show the progress bar or the list, but a filter run is still
                // scheduled and will filter the empty string if it differs from the last query.
                Utils.showView(rootView.findViewById<ProgressBar>(R.id.progressBar))
                Utils.showView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
            }
            // Debounce: only filter when the text changed since the last run
            Handler().postDelayed({
                if (lastTypedText != filterQuery) placesAdapter?.filter?.filter(lastTypedText)
                filterQuery = lastTypedText
            }, 1000)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    private fun createTextWatcher() {
        locationTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The "set on map" option appears only for typed, non-blank text, not for the
                // programmatic fill from applySelectedLocation.
                if (s.isNotBlank() && suggestionsEnabled) Utils.showView(rootView.findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                // Any edit clears the adapter's highlight before the new filter run.
                placesAdapter?.setHighlighted(false)
                filterLocations(s)
                Utils.hideView(rootView.findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
            }
            override fun afterTextChanged(s: Editable) {
                // An empty field brings back the saved and frequent list and hides predictions;
                // this also happens when addExtraDestination clears the field.
                if (s.isEmpty()) {
                    Utils.showView(rootView.findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                    Utils.hideView(rootView.findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                }
                suggestionsEnabled = true
                placesAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClick(savedLocation: SavedLocationItem, position: Int) {
        // A tap on a saved entry goes through the same path as the other two sources, with only
        // the saved argument set.
        applySelectedLocation(null, null, savedLocation)
    }
}
