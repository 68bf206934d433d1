/*
 * Runs the location-entry step of an order. Pickup and drop-off text fields feed a delayed
 * place-suggestion filter. A map lets the user pick a point, and the map centre is
 * reverse-geocoded into an address. A list shows saved and frequent locations, filtered to pickups
 * or drop-offs. Every chosen location passes through selectLocation: a pickup goes to MainActivity
 * at once as index 0, while a destination is held in the selected fields until a size or add-stop
 * tap sends it as index 1. The shared isPickUpMode flag decides which field and which
 * saved-location filter a result goes to, and a no-destination flag in StorageUtils switches
 * selectLocation to the dedicated pickup and return fields.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.BottomSheetUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import app.adapters.LocationSuggestionAdapter
import app.adapters.SavedLocationAdapter
import app.api.ApiResult
import app.api.ApiConstants
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import java.io.IOException
import java.util.Locale
import javax.inject.Inject

class EnterLocations : Fragment(R.layout.fragment_enter_locations),
    View.OnClickListener,
    OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener, SavedLocationAdapter.SavedLocationClickListener {

    /**
     * Built once in createTextWatchers and added or removed together by attachTextWatchers and the
     * map buttons in onClick. Because they are lateinit, attachTextWatchers (reached through
     * resetLocations) throws if it runs before setupViews has created them.
     */
    private lateinit var pickUpTextWatcher: TextWatcher
    private lateinit var destinationTextWatcher: TextWatcher
    private lateinit var pickUpDedicatedTextWatcher: TextWatcher
    private lateinit var returnDedicatedTextWatcher: TextWatcher
    private var savedLocationsAdapter: SavedLocationAdapter? = null
    private var savedLayoutManager: LinearLayoutManager? = null
    /**
     * savedLocations holds every saved and frequent item from the last response.
     * filteredSavedLocations is the subset that matches the current mode, and it is the list
     * handed to savedLocationsAdapter.
     */
    private var savedLocations = arrayListOf<SavedLocationItem>()
    private var filteredSavedLocations = arrayListOf<SavedLocationItem>()
    private var locationViewModel: OrderViewModel? = null
    private var isDedicated = false
    /**
     * Becomes true once the recipient phone field has more than 9 characters, and false again
     * below that. The name watcher stores the recipient only while this is true. clearFields
     * resets it.
     */
    private var pickUpEnabled = false
    /**
     * One-shot flags for showInstructions: the camera jumps to the stored location and the
     * instruction card appears only the first time a map button is used in this fragment instance.
     */
    private var savedLocationShown = false
    private var watchersAttached = false

    private var instructionsShown = false

    /**
     * Cleared when a destination or return location is chosen, so the setText that fills the field
     * does not bring back the set-on-map button. The destination and return watchers set it back
     * to true in afterTextChanged, which runs after that same onTextChanged.
     */
    private var destinationSearchEnabled = true

    /**
     * Filled by the recipient watchers only when both checks pass, and passed to MainActivity with
     * the destination in sendLocationsToActivity.
     */
    private var recipientName: String? = null
    private var recipientPhone: String? = null

    /**
     * Delay state for filterSuggestions: filterText is the latest typed query, and lastFilterText
     * is what the most recent delayed check saw.
     */
    private var lastFilterText: String? = null
    private var filterText: String? = null
    /**
     * Both trackers are injected in onViewCreated before setupViews, and most selection and radio
     * paths log to both of them.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var mainActivity: MainActivity? = null
    private var user: UserItem? = null
    private var placesAdapter: LocationSuggestionAdapter? = null
    private var layoutManager: ListLinearLayoutManager? = null
    private var geoDataClient: GeoDataClient? = null
    private var bottomSheetUtils: BottomSheetUtils? = null
    private var selectedPlace: Place? = null
    private var pinLocation: ManualLocationItem? = null
    /**
     * The destination (or return location) waits here until sendLocationsToActivity. Each
     * selectLocation call in a destination branch assigns all three fields, so a new choice of any
     * kind replaces the previous one.
     */
    private var selectedManualLocation: ManualLocationItem? = null
    private var selectedSavedLocation: SavedLocationItem? = null
    private var googleMap: GoogleMap? = null
    /**
     * Set in resetLocations to the activity's selectedLocations list. Its size there decides which
     * field gets focus.
     */
    private var locationItems = arrayListOf<LocationItem>()
    /**
     * Read by selectLocation, reverseGeocode, handleLocationsResponse and the saved-list paths to
     * decide whether a result counts as pickup or drop-off. Watchers, map buttons, radio buttons
     * and the spinner all write it.
     */
    private var isPickUpMode = false
    /**
     * Loaded from R.array.order_types in setupViews. The spinner treats position 1 as the
     * no-destination order.
     */
    private lateinit var orderTypes: List<String>

    /**
     * Sends the held destination as index 1 together with the recipient details. The size taps and
     * the add-stop tap call this before opening their bottom sheets. If no destination was chosen,
     * all three location arguments are null.
     */
    private fun sendLocationsToActivity() {
        mainActivity?.addLocationItems(1, selectedPlace, recipientName, recipientPhone, selectedManualLocation, selectedSavedLocation)
    }

    /**
     * Returns the form to its first step. It empties every entry field, hides every block after
     * the pickup, puts the order-type spinner back to position 0 and clears the no-destination
     * flag. While watchers are attached, emptying a field runs their empty-text branches, which
     * refilter and show the saved list.
     */
    private fun clearFields() {
        pickUpEnabled = false
        this.requireView().findViewById<EditText>(R.id.etPickup).text.clear()
        this.requireView().findViewById<EditText>(R.id.etDestination).text.clear()
        this.requireView().findViewById<EditText>(R.id.etRecipientName).text.clear()
        this.requireView().findViewById<EditText>(R.id.etRecipientPhoneNumber).text.clear()
        this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).text.clear()
        this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).text.clear()
        this.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion).text.clear()
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llDestination))
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llRecipientInformation))
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llAddStop))
        Utils.hideView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llDedicatedReturnLocation))
        Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.llDedicatedDropOffRegion))
        Utils.hideView(this.requireView().findViewById<RadioGroup>(R.id.rgDedicatedOrderType))
        this.requireView().findViewById<Spinner>(R.id.spOrderType).setSelection(0)
        StorageUtils.saveNoDestinationStatus(false)
        // The circular reveal of llEnterLocations is posted 300 ms later on a Handler tied to the
        // calling (main) thread's Looper, after the hides above have been issued.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                Utils.showViewCircular(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llEnterLocations))
            }
        }, 300)
    }

    /**
     * Asks the shared view model for saved locations and observes the result with this fragment as
     * lifecycle owner. SUCCESS with a body goes to handleLocationsResponse, and a SUCCESS with
     * null json is ignored. ERROR shows the text from ErrorUtils.processError, and any other
     * status does nothing.
     */
    private fun observeLocationsResponse() {
        locationViewModel?.fetchSavedFreight(1)?.observe(this, object : Observer<ApiResult> {
            override fun onChanged(result: ApiResult) {
                when (result.status) {
                    ResultStatus.SUCCESS -> {
                        result.json?.let {
                            handleLocationsResponse(it)
                        }
                    }
                    ResultStatus.ERROR -> {
                        Utils.showMessageFromString(requireActivity(), ErrorUtils.processError(result.throwable))
                    }
                    else -> {
                    }
                }
            }

        })
    }

    /**
     * Acts only when the "code" field is 200, and otherwise leaves the list as it is. It expects
     * the code, saved_locations and frequent_locations keys, and the Gson accessors throw if one
     * is missing or of another JSON type.
     */
    private fun handleLocationsResponse(response: JsonObject) {
        if (response["code"].asInt == 200) {
            val savedLocationsJsonArray = response["saved_locations"].asJsonArray
            val frequentLocationsJsonArray = response["frequent_locations"].asJsonArray
            // Each array goes through Utils.addTypeAndAddress before merging, with true for saved
            // items and false for frequent ones.
            Utils.addTypeAndAddress(savedLocationsJsonArray, true)
            Utils.addTypeAndAddress(frequentLocationsJsonArray, false)
            // Frequent items are appended after the saved ones, so saved locations come first in
            // the list.
            savedLocationsJsonArray.addAll(frequentLocationsJsonArray)
            // The TypeToken carries the ArrayList<SavedLocationItem> element type, which Gson
            // cannot get from the class alone because generics are erased.
            val locationsList = Gson().fromJson<ArrayList<SavedLocationItem>>(savedLocationsJsonArray, object :
                TypeToken<ArrayList<SavedLocationItem>>() {}.type)
            savedLocations = locationsList
            filteredSavedLocations.clear()
            // Same rule as filterSavedLocations. An item is kept if either wayPointType or type
            // equals "PICKUP" in pickup mode, or "DROPOFF" otherwise, using the mode at the moment
            // the response arrives. An item with type "DROPOFF" and a null wayPointType shows only
            // in drop-off mode, and an item matching neither string never shows.
            for (item in savedLocations) {
                if (isPickUpMode) {
                    if (item.wayPointType == "PICKUP" || item.type == "PICKUP") {
                        filteredSavedLocations.add(item)
                    }
                } else {
                    if (item.wayPointType == "DROPOFF" || item.type == "DROPOFF") {
                        filteredSavedLocations.add(item)
                    }
                }
            }
            savedLocationsAdapter?.setSavedLocations(filteredSavedLocations)
            Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))

        }
    }

    /**
     * Every selection ends here: a suggestion tap passes a Place, the map pin passes a
     * ManualLocationItem, and a saved-list tap passes a SavedLocationItem, each with the other two
     * null. There are four branches, picked by the no-destination flag and isPickUpMode: normal
     * pickup, normal destination, dedicated pickup and dedicated return.
     */
    private fun selectLocation(place: Place?, manualLocation: ManualLocationItem?, savedLocation: SavedLocationItem?) {
        // The no-destination flag is saved by the order-type spinner and the radio buttons, and
        // cleared by clearFields, setupViews and resetLocations.
        if (!StorageUtils.isNoDestinationOrder()) {
            if (isPickUpMode) {
                analytics.trackEvent("Enter Pickup Location")
                // A normal pickup goes to MainActivity straight away at index 0 with no recipient
                // details, unlike a destination, which waits for sendLocationsToActivity.
                mainActivity?.addLocationItems(0, place, null, null, manualLocation, savedLocation)

                // The field text comes from whichever argument is non-null. If several were set,
                // the later block would win, so a saved location would override a manual one and a
                // manual one would override a place.
                if (place != null) {
                    this.requireView().findViewById<EditText>(R.id.etPickup).setText(place.name)
                    val params = ParametersBuilder().apply {
                        param("pick_up_location", place.name.toString())
                    }
                    googleAnalyticsProvider.logEventWithParams("add_pickup", params)
                }

                if (manualLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etPickup).setText(manualLocation.streetAddress)
                    val params = ParametersBuilder().apply {
                        manualLocation.streetAddress?.let {
                            param("pick_up_location", it)
                        }
                    }
                    googleAnalyticsProvider.logEventWithParams("add_pickup", params)
                }

                if (savedLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etPickup).setText(savedLocation.placeName)
                    val params = ParametersBuilder().apply {
                        savedLocation.placeName?.let {
                            param("pick_up_location", it)
                        }
                    }
                    googleAnalyticsProvider.logEventWithParams("add_pickup", params)
                    // A saved pickup logs a second event with the same parameters, in addition to
                    // add_pickup.
                    googleAnalyticsProvider.logEventWithParams("select_saved_location", params)
                }
                Utils.hideView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llDestination))
                Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                Utils.hideView(this.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
                // Switches to drop-off mode and asks for saved locations again, so
                // handleLocationsResponse refills the list filtered to drop-offs.
                setPickUpMode(false)
                savedLocationsAdapter?.notifyDataSetChanged()
                // The multi-destination event reads back the trimmed text that was just written to
                // etPickup.
                if (StorageUtils.isDedicatedMultiDestination()) {
                    val mixPanelDedicatedOrdersProperties =
                        Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    mixPanelDedicatedOrdersProperties.put("Pick up location",
                        this.requireView().findViewById<EditText>(R.id.etPickup).text.toString().trim())
                    analytics.trackWithProperties("Enter pick-up location for multi-destination", mixPanelDedicatedOrdersProperties)
                    val params = ParametersBuilder().apply {
                        param("multi_destination_pick_up", this@EnterLocations.requireView().findViewById<EditText>(R.id.etPickup)
                            .text.toString().trim())
                    }
                    googleAnalyticsProvider.logEventWithParams("add_pick_up_location", params)
                }
                // Moves focus to the destination field so the user carries on there after choosing
                // a pickup.
                this.requireView().findViewById<EditText>(R.id.etDestination).requestFocus()
            } else {
                // Must come before setText below, which would otherwise make the destination
                // watcher show flSetDestinationOnMap again.
                destinationSearchEnabled = false
                Utils.hideView(this.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                analytics.trackEvent("Enter Destination")
                // Held rather than sent: it reaches MainActivity only when sendLocationsToActivity
                // runs.
                selectedPlace = place
                selectedManualLocation = manualLocation
                selectedSavedLocation = savedLocation
                if (place != null) {
                    this.requireView().findViewById<EditText>(R.id.etDestination).setText(place.name)
                    val params = ParametersBuilder().apply {
                        param("drop_off_location", place.name.toString())
                    }
                    googleAnalyticsProvider.logEventWithParams("add_destination", params)
                    googleAnalyticsProvider.logEventWithParams("add_location", params)
                }
                if (manualLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDestination).setText(manualLocation.streetAddress)
                    val params = ParametersBuilder().apply {
                        manualLocation.streetAddress?.let {
                            param("drop_off_location", it)
                        }
                    }
                    googleAnalyticsProvider.logEventWithParams("add_destination", params)
                }
                if (savedLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDestination).setText(savedLocation.placeName)
                    val params = ParametersBuilder().apply {
                        savedLocation.placeName?.let {
                            param("drop_off_location", it)
                        }
                    }
                    googleAnalyticsProvider.logEventWithParams("add_destination", params)
                }
                if (StorageUtils.isDedicatedMultiDestination()) {
                    val mixPanelDedicatedOrdersProperties =
                        Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    mixPanelDedicatedOrdersProperties.put("Delivery location",
                        this.requireView().findViewById<EditText>(R.id.etDestination).text.toString().trim())
                    analytics.trackWithProperties("Enter delivery location for multi-destination", mixPanelDedicatedOrdersProperties)
                    val params = ParametersBuilder().apply {
                        param("multi_destination_drop_off",
                            this@EnterLocations.requireView().findViewById<EditText>(R.id.etDestination).text.toString().trim())
                    }
                    googleAnalyticsProvider.logEventWithParams("add_drop_off_location", params)
                }

                // The next step appears only when the activity already has a pickup entry. Users
                // whose copType equals freightCopType are asked for recipient details first, and
                // all other users go straight to the size picker and add-stop.
                if (mainActivity?.selectedLocations?.size!! > 0) {
                    if (user?.copType != null && user?.copType == ApiConstants.RequestCodes.freightCopType()) {
                        Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llRecipientInformation))
                        this.requireView().findViewById<EditText>(R.id.etRecipientName).requestFocus()
                    } else {
                        Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                        Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llAddStop))
                        Utils.hideView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                    }
                }
            }
        } else {
            //Pickup location
            if (isPickUpMode) {
                // In no-destination mode, the activity's list is emptied before
                // addLocationItems(0, ...), so a new pickup replaces any earlier selection.
                mainActivity?.selectedLocations?.clear()
                mainActivity?.addLocationItems(0, place, null, null, manualLocation, savedLocation)
                if (place != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).setText(place.name)
                }
                if (manualLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).setText(manualLocation.streetAddress)
                }
                if (savedLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).setText(savedLocation.placeName)
                }
                // After the dedicated pickup, the region, return and size-picker blocks appear and
                // the saved list is hidden.
                Utils.hideView(this.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
                Utils.hideView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llDedicatedDropOffRegion))
                Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llDedicatedReturnLocation))
                Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                Utils.hideView(this.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                savedLocationsAdapter?.notifyDataSetChanged()
                val mixPanelDedicatedOrdersProperties =
                    Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                mixPanelDedicatedOrdersProperties.put("Pick up location",
                    this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).text.toString().trim())
                analytics.trackWithProperties("Enter pick-up location for no-destination", mixPanelDedicatedOrdersProperties)
                val params = ParametersBuilder().apply {
                    param("pick_up_location", this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedPickup)
                        .text.toString().trim())
                }
                googleAnalyticsProvider.logEventWithParams("add_pick_up_location", params)
            } else {
                //Return location
                destinationSearchEnabled = false
                Utils.hideView(this.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                // The return location is held in the same fields as a normal destination, and
                // sendLocationsToActivity later sends it as index 1.
                selectedPlace = place
                selectedManualLocation = manualLocation
                selectedSavedLocation = savedLocation
                if (place != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).setText(place.name)
                }
                if (manualLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).setText(manualLocation.streetAddress)
                }
                if (savedLocation != null) {
                    this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).setText(savedLocation.placeName)
                }

                val mixPanelDedicatedOrdersProperties =
                    Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                mixPanelDedicatedOrdersProperties.put("Return location",
                    this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).text.toString().trim())
                analytics.trackWithProperties("Enter return location for no-destination", mixPanelDedicatedOrdersProperties)
                val params = ParametersBuilder().apply {
                    param("return_location", this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedReturn)
                        .text.toString().trim())
                }
                googleAnalyticsProvider.logEventWithParams("add_return_location", params)
                // As in the normal branch, the size picker and add-stop appear only when the
                // activity already holds a pickup entry.
                if (mainActivity?.selectedLocations?.size!! > 0) {
                    Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                    Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.llAddStop))
                    Utils.hideView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                }
                // Goes back to pickup mode directly rather than through setPickUpMode, so no new
                // saved-locations request is made here.
                isPickUpMode = true

            }
        }
    }

    /**
     * Rebuilds the filtered list from the last response without any network call, then shows the
     * saved list. Before any response has arrived, savedLocations is empty and so is the result.
     */
    private fun filterSavedLocations(pickUp: Boolean) {
        filteredSavedLocations.clear()
        for (item in savedLocations) {
            if (pickUp) {
                if (item.wayPointType == "PICKUP" || item.type == "PICKUP") {
                    filteredSavedLocations.add(item)
                }
            } else {
                if (item.wayPointType == "DROPOFF" || item.type == "DROPOFF") {
                    filteredSavedLocations.add(item)
                }
            }
        }
        savedLocationsAdapter?.setSavedLocations(filteredSavedLocations)
        Utils.showView(this.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
    }

    /**
     * Only the code that runs right away sits inside the try. The posted Runnable runs later,
     * outside it, so an IndexOutOfBoundsException thrown by the filter is not caught here. For
     * example, typing "a" at 0 ms and "b" at 200 ms gives a check at 1000 ms that filters "ab" and
     * a check at 1200 ms that finds nothing new.
     */
    private fun filterSuggestions(query: CharSequence) {
        filterText = query.toString()
        try {
            if (query.isNotEmpty()) {
                // The spinner and list appear only for a non-empty query. An empty query still
                // posts a check, and that check filters "" when the previous check saw something
                // else.
                Utils.showView(this.requireView().findViewById<ProgressBar>(R.id.progressBar))
                Utils.showView(this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
            }
            // Only filter once the text has stopped changing for a second
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // Each change posts its own check, so quick typing queues one check per
                    // keystroke, each running 1000 ms after it was posted. A check filters only
                    // when filterText, the latest text seen, differs from what the previous check
                    // recorded. Later checks with nothing new in between do nothing.
                    // It filters filterText, which may come from another field than the one that
                    // posted the check (a chosen pick-up's text, then the drop-off typed).
                    if (filterText != lastFilterText) {
                        placesAdapter?.filter?.filter(filterText)
                    }
                    lastFilterText = filterText
                }
            }, 1000)
        } catch (ex: IndexOutOfBoundsException) {
            Timber.e(ex)
        }
    }

    /**
     * On every change, the trimmed region text is stored in mainActivity.promoCode and two
     * analytics events are logged, so each keystroke produces one pair of events. onTextChanged
     * hides the suggestions and shows the size picker.
     */
    private fun setupDedicatedDropOffWatcher(){
        this.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mainActivity!!.promoCode = this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion).text.toString().trim()
                val mixPanelDedicatedOrdersProperties =
                    Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                mixPanelDedicatedOrdersProperties.put("Delivery region",
                    this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion).text.toString().trim())
                analytics.trackWithProperties("Enter delivery region for no-destination", mixPanelDedicatedOrdersProperties)
                val params = ParametersBuilder().apply {
                    param("drop_off_region", this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion)
                        .text.toString().trim())
                }
                googleAnalyticsProvider.logEventWithParams("add_region", params)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
            }
        })
    }

    /**
     * A tap on a suggestion looks up the full Place by its id, and then selectLocation runs when
     * the lookup completes. It uses isPickUpMode as it stands at that moment, which may differ
     * from when the user tapped. A null item, which happens when placesAdapter is null, does
     * nothing.
     */
    private fun setupSuggestionsList() {
        this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions).addOnItemTouchListener(RecyclerTouchListener(mainActivity!!, object :
            RecyclerTouchListener.OnItemGestureListener {
            override fun onItemClick(itemView: View?, integer: Int?) {
                val item = placesAdapter?.getItem(integer)
                if (item != null) {
                    // The !! throws on an item with a null placeId.
                    geoDataClient?.getPlaceById(item.placeId!!)
                        ?.addOnCompleteListener(object : OnCompleteListener<PlaceBufferResponse> {
                            override fun onComplete(task: Task<PlaceBufferResponse>) {
                                try {
                                    // task.result throws if the lookup failed, and [0] throws
                                    // on an empty buffer. Either case is logged and the tap
                                    // selects nothing.
                                    selectLocation(DataBufferUtils.freezeAndClose(task.result)[0], null, null)
                                } catch (ex: Exception) {
                                    Timber.e(ex)
                                }
                            }
                        })
                }
            }

            // Long presses and double taps on suggestions are ignored.
            override fun onItemLongPress(itemView: View?, integer: Int?) {}
            override fun onItemDoubleTap(itemView: View?, integer: Int?) {}
        }))
    }

    /**
     * Removes the watchers first when they are flagged as attached, because TextView keeps a list
     * and adding the same watcher twice would run it twice per keystroke. The map buttons remove
     * them and clear the flag, so after those only the add step runs.
     */
    private fun attachTextWatchers() {
        if (watchersAttached) {
            this.requireView().findViewById<EditText>(R.id.etPickup).removeTextChangedListener(pickUpTextWatcher)
            this.requireView().findViewById<EditText>(R.id.etDestination).removeTextChangedListener(destinationTextWatcher)
            this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).removeTextChangedListener(pickUpDedicatedTextWatcher)
            this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).removeTextChangedListener(returnDedicatedTextWatcher)
        }
        Utils.hideView(this.requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
        this.requireView().findViewById<EditText>(R.id.etPickup).addTextChangedListener(pickUpTextWatcher)
        this.requireView().findViewById<EditText>(R.id.etDestination).addTextChangedListener(destinationTextWatcher)
        this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).addTextChangedListener(pickUpDedicatedTextWatcher)
        this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).addTextChangedListener(returnDedicatedTextWatcher)
        watchersAttached = true
    }

    /**
     * The name watcher stores the recipient only while pickUpEnabled is true, which means the
     * phone already has more than 9 characters, and only when the name has at least 2 characters.
     * It stores the raw name text, while the phone watcher stores the trimmed name.
     */
    private fun setupRecipientWatchers() {
        this.requireView().findViewById<EditText>(R.id.etRecipientName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                // Example: with a 10-character phone already entered, typing "Al" stores both
                // fields and shows the size picker and add-stop. Typing a single character hides
                // the size picker.
                if (pickUpEnabled && s.length > 1) {
                    recipientName = s.toString()
                    recipientPhone = this@EnterLocations.requireView().findViewById<EditText>(R.id.etRecipientPhoneNumber).text.toString()
                    Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                    Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llAddStop))
                } else {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                }
            }
        })

        // The phone rule is more than 9 characters: 10 or more turn the status icon to
        // colorSecondaryText and enable the recipient step, and 9 or fewer turn it to colorError
        // and hide the size picker.
        this.requireView().findViewById<EditText>(R.id.etRecipientPhoneNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                // `name` holds the trimmed recipient name. Both name and phone must pass before
                // they are stored as recipientName and recipientPhone for sendLocationsToActivity.
                val name = this@EnterLocations.requireView().findViewById<EditText>(R.id.etRecipientName).text.toString().trim()
                if (s.toString().length > 9) {
                    this@EnterLocations.requireView().findViewById<ImageView>(R.id.ivPhoneNumberStatus).setColorFilter(
                        context?.resources!!.getColor(R.color.colorSecondaryText))
                    pickUpEnabled = true
                    // The recipient is stored from this watcher only once the trimmed name has at
                    // least 2 characters. In that case the keyboard is also closed.
                    if (name.length > 1) {
                        recipientName = name
                        recipientPhone = s.toString()
                        Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                        Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llAddStop))
                        Utils.hideKeyboard(activity!!)
                    }
                } else {
                    this@EnterLocations.requireView().findViewById<ImageView>(R.id.ivPhoneNumberStatus).setColorFilter(
                        context?.resources!!.getColor(
                            R.color.colorError
                        )
                    )
                    pickUpEnabled = false
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                }
            }
        })
    }

    /**
     * The order matters. mainActivity is set first because most later helpers dereference it with
     * !!. The watchers are created here but attached only by resetLocations. The saved list is
     * built before setPickUpMode(true) requests its data. orderTypes is loaded before
     * setupDedicatedOrderTypes uses it.
     */
    private fun setupViews(){
        mainActivity = activity as MainActivity?
        user = StorageUtils.getUser()
        // The view model is scoped to the activity, so the same OrderViewModel instance is
        // returned to anything else that asks with MainActivity.
        locationViewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        geoDataClient = Places.getGeoDataClient(mainActivity!!)
        layoutManager = ListLinearLayoutManager(mainActivity!!)
        this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions).setLayoutManager(layoutManager)
        orderTypes = resources.getStringArray(R.array.order_types).toList()
        // Tints the indeterminate progress drawable with colorPrimary using SRC_ATOP.
        this.requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(this.requireContext(), R.color.colorPrimary),
                BlendModeCompat.SRC_ATOP
            )
        )
        createTextWatchers()
        this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<ImageView>(R.id.ivAddStop).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSmall).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llMedium).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llLarge).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<RadioButton>(R.id.radioNoDestination).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<RadioButton>(R.id.radioMultiDestination).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<MaterialButton>(R.id.btSetPinLocation).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<CardView>(R.id.cvInstructions).setOnClickListener(this)
        this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_suggestions).setOnClickListener(this)
        // Both order flags start false, and the dedicated spinner may change them later.
        StorageUtils.saveNoDestinationStatus(false)
        StorageUtils.saveDedicatedOrderStatus(false)
        setupDedicatedDropOffWatcher()
        setupSavedLocationsList()
        setPickUpMode(true)
        Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
        // Needs mainActivity.getVisibleBounds(). If they are null, placesAdapter stays null and every
        // placesAdapter?. call is a no-op until resetLocations tries again.
        setupPlacesAdapter()
        setupSuggestionsList()
        setupRecipientWatchers()
        // The dedicated block, the order-type spinner and the return field's focus rule are set up
        // only when Utils.isDedicatedActivated() is true.
        if (Utils.isDedicatedActivated()) {
            Utils.showView(this@EnterLocations.requireView().findViewById<View>(R.id.lDedicated))
            setupDedicatedOrderTypes()
            // Focusing the return field hides the size picker until a return location is chosen or
            // the region is typed.
            this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedReturn).onFocusChangeListener =
                object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if (hasFocus) {
                            Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                        }
                    }
                }

        }

    }

    /**
     * Builds a new adapter on each call, so resetLocations picks up the bounds that are visible at
     * that time. The bounds are also saved through StorageUtils.saveLatlngBounds.
     */
    private fun setupPlacesAdapter() {
        mainActivity?.getVisibleBounds()?.let {
            StorageUtils.saveLatlngBounds(it)
            placesAdapter = LocationSuggestionAdapter(
                mainActivity!!, it,
                this.requireView().findViewById<ProgressBar>(R.id.progressBar)
            )
            this.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions).setAdapter(placesAdapter)
        }
    }

    /**
     * The adapter starts with savedLocations. The filtered list replaces it when a response
     * arrives or filterSavedLocations runs.
     */
    private fun setupSavedLocationsList(){
        savedLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        this.requireView().findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).setLayoutManager(savedLayoutManager)
        this.requireView().findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).setHasFixedSize(false)
        savedLocationsAdapter = SavedLocationAdapter(requireContext(), savedLocations, this, false)
        this.requireView().findViewById<RecyclerView>(R.id.rvSavedLocationSuggestions).setAdapter(savedLocationsAdapter)
    }

    /**
     * The spinner treats position 1 as no-destination. That choice clears the activity's
     * selections, swaps the pickup and destination blocks for the no-destination block and radio
     * group, saves both the dedicated and no-destination flags as true, and sets pickup mode. Any
     * other position undoes this. The spinner also reports its first selection, position 0, after
     * layout, which runs the else branch.
     */
    private fun setupDedicatedOrderTypes(){
        StorageUtils.saveNoDestinationStatus(false)
        StorageUtils.saveMultiDestinationStatus(false)
        Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llNoDestination))
        val dataAdapter = ArrayAdapter(mainActivity!!, R.layout.layout_order_type_spinner, orderTypes)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this@EnterLocations.requireView().findViewById<Spinner>(R.id.spOrderType).setAdapter(dataAdapter)
        this@EnterLocations.requireView().findViewById<Spinner>(R.id.spOrderType).setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                if (position == 1) {
                    mainActivity?.selectedLocations?.clear()
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llPickUpLocation))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llDestination))
                    Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llNoDestination))
                    Utils.showView(this@EnterLocations.requireView().findViewById<RadioGroup>(R.id.rgDedicatedOrderType))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llDedicatedReturnLocation))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llDedicatedDropOffRegion))
                    StorageUtils.saveDedicatedOrderStatus(true)
                    StorageUtils.saveNoDestinationStatus(true)
                    isPickUpMode = true
                    //Track no-destination order selection
                    val mixPanelDedicatedOrdersProperties =
                        Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    analytics.trackWithProperties("Select dedicated vehicles", mixPanelDedicatedOrdersProperties)
                    analytics.trackWithProperties("Select no-destination orders", mixPanelDedicatedOrdersProperties)
                } else {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<RadioGroup>(R.id.rgDedicatedOrderType))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llNoDestination))
                    Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llPickUpLocation))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                    StorageUtils.saveDedicatedOrderStatus(false)
                    StorageUtils.saveNoDestinationStatus(false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                StorageUtils.saveNoDestinationStatus(false)
            }
        })
    }

    /**
     * The mode must be set before the request, because handleLocationsResponse filters by
     * isPickUpMode when the result arrives.
     */
    private fun setPickUpMode(pickUpMode: Boolean) {
        isPickUpMode = pickUpMode
        observeLocationsResponse()
    }

    /**
     * Called from both map buttons. It moves the camera to the stored location at zoom 16 once,
     * and only if one is stored. It shows the instruction card once; the card is hidden again by
     * tapping it.
     */
    private fun showInstructions() {
        if (!savedLocationShown) {
            StorageUtils.getSavedLocation()?.let {
                savedLocationShown = true
                Utils.showLocation(googleMap, it, 16f)
            }
        }
        if (!instructionsShown) {
            Utils.showView(this@EnterLocations.requireView().findViewById<CardView>(R.id.cvInstructions))
            instructionsShown = true
        }
    }

    private fun reverseGeocode(lng: LatLng) {
        // Locale.ENGLISH makes the geocoder return address text in English regardless of the
        // device language.
        val geocoder = Geocoder(requireContext(), Locale.ENGLISH)
        // The lookup blocks on the network, so it runs on a worker thread and the fields are
        // written back on the main thread. Until then btSetPinLocation has no pin to select.
        pinLocation = null
        Thread {
            var response: String
            try {
                val addressList = geocoder.getFromLocation(lng.latitude, lng.longitude, 1)
                if (addressList.isNotEmpty()) {
                    val address = addressList[0]
                    val addressParts = StringBuilder()
                    val size = address.maxAddressLineIndex
                    if (size > 0) {
                        for (i in 0..size) {
                            addressParts.append(address.getAddressLine(i)).append(" ")
                        }
                    } else if (size == 0) {
                        addressParts.append(address.getAddressLine(size))
                    }
                    response = addressParts.toString()
                    // If the fragment has no activity by then, nothing is written back.
                    activity?.runOnUiThread {
                        // A later camera stop has superseded this lookup.
                        if (view == null || lng != googleMap?.cameraPosition?.target) return@runOnUiThread
                        // The map buttons remove the text watchers before the map is used, so this
                        // setText does not start a suggestion search.
                        if (isPickUpMode) {
                            this.requireView().findViewById<EditText>(R.id.etPickup).setText(response)
                            if (isDedicated) {
                                this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).setText(response)
                            }
                        } else {
                            this.requireView().findViewById<EditText>(R.id.etDestination).setText(response)
                            if (isDedicated) {
                                this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).setText(response)
                            }
                        }
                        // Kept for btSetPinLocation until the next camera stop clears it.
                        pinLocation = ManualLocationItem(response, lng, address.countryCode)
                    }
                }
            } catch (e: IOException) {
                // A failed lookup is only logged, and pinLocation stays null, so btSetPinLocation
                // keeps doing nothing.
                Timber.e(e)
            }
        }.start()
    }

    /**
     * In every watcher, onTextChanged runs before afterTextChanged. Emptying a field therefore
     * first shows the suggestion list and then hides it again and refilters the saved list. Typing
     * hides the saved list and filters suggestions. The set-on-map buttons appear only for
     * non-blank text.
     */
    private fun createTextWatchers() {
        pickUpTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                    filterSavedLocations(pickUp = true)
                }
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.showView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                if (!s.isBlank()) {
                    Utils.showView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
                }
                Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                // Typing in the pickup field always switches to pickup mode, so any later
                // selection is treated as a pickup.
                isPickUpMode = true
                placesAdapter?.setHighlighted(true)
                filterSuggestions(s)
            }
        }

        // This watcher leaves isPickUpMode unchanged. After a pickup it is false, set by
        // selectLocation through setPickUpMode(false).
        destinationTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                    filterSavedLocations(pickUp = false)
                }
                destinationSearchEnabled = true
                placesAdapter?.notifyDataSetChanged()

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.showView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                // The button appears only while destinationSearchEnabled is true, so text written
                // by selectLocation does not bring it back.
                if (!s.isBlank() && destinationSearchEnabled) {
                    Utils.showView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                }
                Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                placesAdapter?.setHighlighted(false)
                filterSuggestions(s)
            }
        }

        pickUpDedicatedTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                    filterSavedLocations(pickUp = true)
                }
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.showView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                // The dedicated pickup field switches to pickup mode just as etPickup does.
                isPickUpMode = true
                if (!s.isBlank()) {
                    Utils.showView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
                }
                Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
                placesAdapter?.setHighlighted(true)
                filterSuggestions(s)
            }
        }
        returnDedicatedTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                    filterSavedLocations(pickUp = false)
                }
                destinationSearchEnabled = true
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utils.showView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                if (!s.isBlank() && destinationSearchEnabled) {
                    Utils.showView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                }
                // Typing a return location switches to drop-off mode, so a suggestion tap fills
                // the return field.
                isPickUpMode = false
                placesAdapter?.setHighlighted(false)
                filterSuggestions(s)
            }
        }
    }

    /**
     * Called from outside this class to close the llEnterLocations panel that clearFields reveals.
     */
    fun hideLoadingCircular(){
        Utils.hideViewCircular(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llEnterLocations))
    }

    /**
     * The public entry point MainActivity uses to start or resume entry. It needs setupViews to
     * have run, and it throws if mainActivity or its selectedLocations is null. With more than one
     * entry, focus goes to the recipient name. With exactly one, the destination is emptied and
     * focused. With none, clearFields runs and focus goes to the pickup field.
     */
    fun resetLocations(){
        StorageUtils.saveNoDestinationStatus(false)
        user = StorageUtils.getUser()
        setupPlacesAdapter()
        locationItems = mainActivity?.selectedLocations!!
        Utils.hideView(this@EnterLocations.requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
        Utils.hideView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
        Utils.hideView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
        // Watchers are attached before clearFields, so emptying the fields runs their empty-text
        // branches.
        attachTextWatchers()
        setPickUpMode(true)
        Utils.showKeyboard(this.requireContext())
        destinationSearchEnabled = true
        if (locationItems.size > 1) {
            this@EnterLocations.requireView().findViewById<EditText>(R.id.etRecipientName).requestFocus()
        } else if (locationItems.size == 1) {
            this@EnterLocations.requireView().findViewById<EditText>(R.id.etDestination).text.clear()
            this@EnterLocations.requireView().findViewById<EditText>(R.id.etDestination).requestFocus()
        } else {
            clearFields()
            this@EnterLocations.requireView().findViewById<EditText>(R.id.etPickup).requestFocus()
        }
    }

    /**
     * A saved-list tap is treated as pickup or drop-off according to the current isPickUpMode.
     */
    override fun onItemClick(savedLocation: SavedLocationItem, position: Int) {
        selectLocation(null, null, savedLocation)
        Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.ll_frequent_and_saved))
    }

    /**
     * A MapView needs the host's lifecycle forwarded to it. onCreate gets the saved state,
     * onResume runs at once (the fragment's onResume forwards it again), and getMapAsync later
     * calls onMapReady.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.requireView().findViewById<MapView>(R.id.mapView).let {
            it.onCreate(savedInstanceState)
            it.onResume()
            it.getMapAsync(this)
        }
    }

    /**
     * bottomSheetUtils is read from the activity again on every click. The radio handling runs
     * first, and the id switch below it handles every other view, because neither radio id appears
     * in that switch.
     */
    override fun onClick(view: View) {
        bottomSheetUtils = mainActivity?.bottomSheetUtils

        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.getId()) {

                // Acts only when the radio is checked. It resets the dedicated fields, the
                // activity's selections and the saved list to pickups, and saves no-destination
                // true and multi-destination false.
                R.id.radioNoDestination -> if (checked) {
                    isPickUpMode = true
                    mainActivity?.selectedLocations?.clear()
                    filterSavedLocations(true)
                    this.requireView().findViewById<EditText>(R.id.etDedicatedPickup).setText("")
                    this.requireView().findViewById<EditText>(R.id.etDedicatedReturn).setText("")
                    this.requireView().findViewById<EditText>(R.id.etDedicatedDropOffRegion).setText("")
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llDestination))
                    Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llNoDestination))
                    Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llPickUpLocation))
                    StorageUtils.saveNoDestinationStatus(true)
                    StorageUtils.saveMultiDestinationStatus(false)
                    //Track no-destination order selection
                    val mixPanelDedicatedOrdersProperties =
                        Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    analytics.trackWithProperties("Select no-destination orders", mixPanelDedicatedOrdersProperties)
                    googleAnalyticsProvider.logEvent("select_open_destination")
                }
                // The no-destination flag is cleared even if the click leaves the radio unchecked.
                // The rest runs only when it is checked.
                R.id.radioMultiDestination -> {
                    StorageUtils.saveNoDestinationStatus(false)
                    if (checked) {
                        isPickUpMode = true

                        mainActivity?.selectedLocations?.clear()
                        this.requireView().findViewById<EditText>(R.id.etPickup).setText("")

                        Utils.showView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llPickUpLocation))
                        Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llNoDestination))
                        Utils.hideView(this@EnterLocations.requireView().findViewById<LinearLayout>(R.id.llSizePicker))
                        StorageUtils.saveMultiDestinationStatus(true)
                        StorageUtils.saveNoDestinationStatus(false)

                        //Track multi-destination order selection
                        val mixPanelDedicatedOrdersProperties = Utils.getMixPanelDedicatedOrdersCommonProperties(
                            requireActivity()
                        )
                        analytics.trackWithProperties("Select multi-destination orders", mixPanelDedicatedOrdersProperties)
                        googleAnalyticsProvider.logEvent("select_multi_destination")

                    }

                }

            }
        }
        when (view.id) {
            // Both map buttons set the mode the pin will fill, close the keyboard, remove all four
            // watchers and clear watchersAttached, then show the manual-location panel.
            // Reverse-geocoded text then does not start a search. btSetPinLocation attaches the
            // watchers again.
            R.id.flSetDestinationOnMap -> {
                isPickUpMode = false
                Utils.hideKeyboard(requireActivity())
                Utils.hideView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                watchersAttached = false
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDestination).removeTextChangedListener(destinationTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etPickup).removeTextChangedListener(pickUpTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedPickup)
                    .removeTextChangedListener(pickUpDedicatedTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedReturn).removeTextChangedListener(returnDedicatedTextWatcher)
                showInstructions()
                Utils.showView(this@EnterLocations.requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
            }
            R.id.flSetPickUpOnMap -> {
                isPickUpMode = true
                Utils.hideKeyboard(requireActivity())
                Utils.hideView(this@EnterLocations.requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap))
                Utils.hideView(this@EnterLocations.requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions))
                watchersAttached = false
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDestination).removeTextChangedListener(destinationTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etPickup).removeTextChangedListener(pickUpTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedPickup)
                    .removeTextChangedListener(pickUpDedicatedTextWatcher)
                this@EnterLocations.requireView().findViewById<EditText>(R.id.etDedicatedReturn).removeTextChangedListener(returnDedicatedTextWatcher)
                showInstructions()
                Utils.showView(this@EnterLocations.requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
            }
            // A tap on the instruction card hides it. showInstructions never shows it again in
            // this fragment instance.
            R.id.cvInstructions -> Utils.hideView(this@EnterLocations.requireView().findViewById<CardView>(R.id.cvInstructions))
            R.id.btSetPinLocation -> {
                // Selects the last reverse-geocoded map centre. pinLocation is null from each
                // camera stop until its geocode has found an address, and until then the tap does
                // nothing.
                if (pinLocation == null) return
                selectLocation(null, pinLocation, null)
                Utils.hideView(this@EnterLocations.requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
                // Attached after selectLocation has written the field, so that write does not
                // start a search.
                attachTextWatchers()
            }
            R.id.llBack -> {
                analytics.trackEvent("Go Back")
                bottomSheetUtils?.processBackPress()
            }
            // The three sizes open the order sheet with 0, 1 and 2, each after sending the held
            // destination to the activity.
            R.id.llSmall -> {
                googleAnalyticsProvider.logEvent("small_size_load")
                sendLocationsToActivity()
                bottomSheetUtils?.showOrderBottomSheet(0)
            }
            R.id.llMedium -> {
                googleAnalyticsProvider.logEvent("medium_size_load")
                sendLocationsToActivity()
                bottomSheetUtils?.showOrderBottomSheet(1)
            }
            R.id.llLarge -> {
                googleAnalyticsProvider.logEvent("large_size_load")
                sendLocationsToActivity()
                bottomSheetUtils?.showOrderBottomSheet(2)
            }
            // Setting isChecked in code does not call onClick, so the radioNoDestination block
            // above does not run from here.
            R.id.ll_suggestions->{
                this@EnterLocations.requireView().findViewById<RadioButton>(R.id.radioNoDestination).isChecked =true
                mainActivity?.bottomSheetUtils?.showSavedLocationsBottomSheet(isPickUpMode, true)
            }
            // The held destination is sent before the add-stops sheet opens, passing false.
            R.id.ivAddStop->{
                sendLocationsToActivity()
                bottomSheetUtils?.showAddStopsBottomSheet(false)
            }
        }

    }

    /**
     * If the map is null, the camera listener is never set, so no reverse geocoding ever runs.
     * Otherwise the compass and my-location button are turned off, the raw map_style resource is
     * applied, and each camera stop calls onCameraIdle.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        if (googleMap == null) {
            return
        }
        googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        googleMap!!.uiSettings.isCompassEnabled = false
        googleMap!!.uiSettings.isMyLocationButtonEnabled = false
        googleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.requireContext(), R.raw.map_style))
        googleMap!!.setOnCameraIdleListener(this)

    }

    /**
     * Refilters the saved list from the last response for the current mode and forwards onResume
     * to the MapView.
     */
    override fun onResume() {
        super.onResume()
        filterSavedLocations(isPickUpMode)
        view?.findViewById<MapView>(R.id.mapView)?.onResume()
    }

    /**
     * The MapView is paused before the fragment itself.
     */
    override fun onPause() {
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
        super.onPause()
    }

    /**
     * Injection runs before setupViews, so the analytics fields are set before any listener that
     * uses them can fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.getComponent()?.inject(this@EnterLocations)
        setupViews()
    }

    /**
     * The MapView is destroyed while the view still exists, before super tears the view down.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Passes the low-memory signal on to the MapView.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.mapView)?.onLowMemory()
    }

    /**
     * Every camera stop starts a lookup for the new centre. A null target does nothing.
     */
    override fun onCameraIdle() {
        googleMap?.cameraPosition?.target?.let { reverseGeocode(it) }
    }

}
