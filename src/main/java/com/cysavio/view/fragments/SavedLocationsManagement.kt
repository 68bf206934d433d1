/*
 * Runs a sheet where the user manages saved pickup or drop-off locations. It lists the saved
 * locations that match the current mode, suggests places as the user types, saves a chosen place,
 * and removes a saved row when it is tapped. The host must be a MainActivity, because the
 * analytics helper, the view model and the bottom sheet helper all come from it. configureMode is
 * called each time the sheet opens: it builds the suggestion adapter, fetches the list again and
 * sets the mode. Each server reply arrives as an OrderViewModel LiveData result and goes to a
 * handle method, which feeds savedLocations, then visibleLocations, then the adapter.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.entities.ResultStatus as Status
import app.adapters.LocationSuggestionAdapter
import app.adapters.SavedLocationAdapter
import app.network.callbacks.OrderViewModel
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.Places
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.LocationItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.utilities.BottomSheetUtils
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener

/**
 * Rows tapped in the saved list reach this fragment through
 * SavedLocationClickListener.onItemClick. The close icon reaches it through
 * View.OnClickListener.onClick.
 */
class SavedLocationsManagement : Fragment(R.layout.fragment_saved_locations_management),
    View.OnClickListener, OnMapReadyCallback, SavedLocationAdapter.SavedLocationClickListener {

    /**
     * Set once the add-location call returns a feedback error with status false. After that, plain
     * ERROR results from add calls skip their message. It is set back to false each time a new
     * location is sent to be saved.
     */
    var busy: Boolean = false

    /**
     * Assigned in initViews, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * The view model is obtained with the activity as its scope, so it is the same instance that
     * other fragments of the same MainActivity get.
     */
    private var savedLocationsViewModel: OrderViewModel? = null
    private var mainActivity: MainActivity? = null
    private var suggestionsAdapter: LocationSuggestionAdapter? = null
    private var geoDataClient: GeoDataClient? = null
    /**
     * Holds the place last picked from the suggestions, wrapped with its waypoint type. The
     * add-location observer reads it again when the reply arrives, to build the analytics
     * parameters.
     */
    private var selectedLocation: LocationItem? = null

    private var bottomSheetUtils: BottomSheetUtils? = null
    private var savedLocationsAdapter: SavedLocationAdapter? = null

    private var suggestionsLayoutManager: ListLinearLayoutManager? = null
    private var savedLocationsLayoutManager: LinearLayoutManager? = null

    /**
     * When true, only PICKUP entries are shown and new places are saved as PICKUP. When false, the
     * same holds for DROPOFF. Only configureMode assigns it.
     */
    var pickupMode = true
        private set
    /**
     * Decides which entry sheet closeBottomSheet opens after collapsing this one.
     */
    private var multipleLocations = true

    /**
     * Holds both pickup and drop-off entries from the last successful fetch. Each fetch replaces
     * the whole list, with no merging.
     */
    private var savedLocations = ArrayList<SavedLocationItem>()
    /**
     * Holds the entries of savedLocations that match pickupMode, and is the list last handed to
     * the adapter. Its indices are the adapter positions used when a row is removed.
     */
    private val visibleLocations = ArrayList<SavedLocationItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists from this point, so every requireView lookup inside initViews can
        // succeed.
        initViews()
    }

    private fun initViews() {
        // The safe cast gives null when there is no activity, and the !! on the next line then
        // throws. A host of any other class makes the cast throw ClassCastException.
        mainActivity = activity as MainActivity?
        // Nothing injects this fragment, so it logs through the host's injected helper.
        googleAnalyticsProvider = mainActivity!!.googleAnalyticsProvider
        geoDataClient = Places.getGeoDataClient(mainActivity!!)

        suggestionsLayoutManager = ListLinearLayoutManager(mainActivity!!)


        savedLocationsViewModel =
            ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions).let {
            it.layoutManager = suggestionsLayoutManager
        }

        // Listeners are attached to views here, but the suggestions adapter is created only in
        // configureMode. Until then, typing shows the panel but filters nothing.
        setupLocationTextWatcher()
        setupSuggestionListener()
        setupSavedLocationsList()
        loadInitialData()

        requireView().findViewById<ImageView>(R.id.ivCloseManagement).setOnClickListener(this)
    }

    /**
     * Runs each time the sheet opens. If StorageUtils.latLngBounds is null, no adapter is created,
     * and every later suggestionsAdapter?. call does nothing until it opens again.
     */
    private fun setupSuggestionsAdapter() {
        mainActivity?.let { main ->
            StorageUtils.latLngBounds?.let {
                suggestionsAdapter =
                    LocationSuggestionAdapter(
                        main,
                        it,
                        requireView().findViewById(R.id.savedLocationsProgressBar)
                    )

                requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions).let { recyclerView ->
                    recyclerView.adapter = suggestionsAdapter
                }
            }
        }
    }

    private fun setupSavedLocationsList() {
        savedLocationsLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvSavedLocations)
            .apply {
                layoutManager = savedLocationsLayoutManager
                setHasFixedSize(false)
            }

        // The adapter starts with the current savedLocations list. Later updates pass it
        // visibleLocations through setSavedLocations instead.
        savedLocationsAdapter =
            SavedLocationAdapter(
                requireContext(),
                savedLocations,
                this,
                true
            )

        requireView().findViewById<RecyclerView>(R.id.rvSavedLocations).let {
            it.adapter = savedLocationsAdapter
        }
    }

    private fun loadInitialData() {
        fetchSavedLocations()
    }

    /**
     * Each call registers a new observer tied to this fragment's lifecycle. Statuses other than
     * SUCCESS and ERROR are ignored, and a SUCCESS with null json is dropped.
     */
    private fun fetchSavedLocations() {
        savedLocationsViewModel?.fetchSavedFreight(0)?.observe(this, Observer { apiResult ->
            when (apiResult.status) {
                Status.SUCCESS -> {
                    apiResult.json?.let {
                        handleSavedLocationsResponse(it)
                    }
                }
                Status.ERROR ->
                    Utils.showMessageFromString(
                        requireActivity(),
                        ErrorUtils.processError(apiResult.throwable)
                    )
                else -> {
                }
            }
        })
    }

    private fun handleSavedLocationsResponse(json: JsonObject) {
        // Throws if code is missing or not a number. Any code other than 200 leaves the current
        // list and adapter as they were.
        val statusCode = json["code"].asInt
        if (statusCode == 200) {
            val savedLocationsArray = json["saved_locations"].asJsonArray

            // Runs before parsing, so anything it writes into the array elements carries into the
            // parsed SavedLocationItem objects.
            Utils.addTypeAndAddress(savedLocationsArray, true)

            val gson = Gson()
            // The token keeps the ArrayList element type, which a plain class literal loses to
            // erasure, so the parsed elements are SavedLocationItem and not maps.
            savedLocations = gson.fromJson(
                savedLocationsArray,
                SavedLocationListToken().type
            )

            visibleLocations.clear()
            // An entry matches when either wayPointType or type equals the mode string. In pickup
            // mode, an item with type PICKUP and a null wayPointType is shown, while one with both
            // fields set to DROPOFF is not.
            for (location in savedLocations) {
                if (pickupMode) {
                    if (location.wayPointType == "PICKUP" || location.type == "PICKUP") visibleLocations.add(
                        location
                    )
                } else {
                    if (location.wayPointType == "DROPOFF" || location.type == "DROPOFF") visibleLocations.add(
                        location
                    )
                }
            }
            savedLocationsAdapter?.setSavedLocations(visibleLocations)

            // A safe call is used here because the view can be gone by the time the reply is
            // delivered.
            val frequentAndSaved = view?.findViewById<LinearLayout>(R.id.ll_frequent_and_saved)
            if (frequentAndSaved != null) {
                Utils.showView(frequentAndSaved)
            }
        }
    }

    /**
     * Reads the helper from the activity on each close, collapses this sheet, then opens the
     * multi-location or single-location entry sheet according to multipleLocations.
     */
    private fun closeBottomSheet() {
        bottomSheetUtils = mainActivity?.bottomSheetUtils
        bottomSheetUtils
            ?.collapseBottomSheet(
                bottomSheetUtils
                    ?.getBottomSheet(R.id.bsSavedLocations)
            )
        if (multipleLocations) {
            bottomSheetUtils
                ?.showEnterLocationsBottomSheet()
        } else {
            bottomSheetUtils
                ?.showEnterSingleLocationBottomSheet(false)
        }
    }

    /**
     * Starts the fetch before setting the mode. The fetched list is filtered by whatever
     * pickupMode holds when the result is delivered, while the loop below filters the earlier list
     * at once with the new mode.
     */
    fun configureMode(isPickup: Boolean, isMultiple: Boolean) {
        setupSuggestionsAdapter()
        fetchSavedLocations()
        pickupMode = isPickup
        multipleLocations = isMultiple
        // Shows the management layout; the hint and title below then follow the mode.
        Utils.showView(requireView().findViewById<LinearLayout>(R.id.ll_saved_location_management))
        if (isPickup) {
            requireView().findViewById<EditText>(R.id.et_new_location)
                .setHint(getString(R.string.text_add_pickup))
            requireView().findViewById<TextView>(R.id.tv_saved_location_title)
                .setText(getString(R.string.text_manage_saved_pick_up_locations))
        } else {
            requireView().findViewById<EditText>(R.id.et_new_location)
                .setHint(getString(R.string.text_add_drop_off))
            requireView().findViewById<TextView>(R.id.tv_saved_location_title)
                .setText(getString(R.string.text_manage_saved_drop_off_locations))
        }

        // Filters the earlier list so the mode switch shows at once, before the new fetch returns.
        // Before any fetch has succeeded, savedLocations is empty and so is the list.
        visibleLocations.clear()
        for (location in savedLocations) {
            if (pickupMode) {
                if (location.wayPointType == "PICKUP" || location.type == "PICKUP") visibleLocations.add(
                    location
                )
            } else {
                if (location.wayPointType == "DROPOFF" || location.type == "DROPOFF") visibleLocations.add(
                    location
                )
            }
        }
        savedLocationsAdapter?.setSavedLocations(visibleLocations)
    }

    private fun setupLocationTextWatcher() {
        requireView().findViewById<EditText>(R.id.et_new_location)
            .addTextChangedListener(object :
                TextWatcher {

                // onTextChanged runs before this for the same edit. If the field is now empty, the
                // panel it just showed is hidden again.
                override fun afterTextChanged(s: Editable) {
                    if (s.isEmpty()) {
                        Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))
                    }
                    // Refreshes the suggestion rows after each edit; this does nothing if no
                    // adapter has been built yet.
                    suggestionsAdapter?.notifyDataSetChanged()
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Runs on every edit, deletions included, and turns on highlighting before
                    // filtering the new text.
                    Utils.showView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))
                    suggestionsAdapter?.setHighlighted(true)
                    filterSuggestions(s)
                }
            })
    }

    /**
     * The progress bar is shown for non-empty text and hidden for empty text, and then the
     * adapter's filter runs on the text.
     */
    private fun filterSuggestions(s: CharSequence) {
        try {
            if (s.isNotEmpty()) {
                Utils.showView(requireView().findViewById<ProgressBar>(R.id.savedLocationsProgressBar))
            } else {
                Utils.hideView(requireView().findViewById<ProgressBar>(R.id.savedLocationsProgressBar))
            }
            // If this throws IndexOutOfBoundsException, the catch logs it and the filter call
            // below does not run for this edit.
            suggestionsAdapter?.getItem(
                0
            )
            // Android's Filter.filter works asynchronously and publishes its results to the
            // adapter later on the main thread.
            suggestionsAdapter?.filter?.filter(
                s.toString()
            )
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun removeSavedLocation(position: Int, locationId: Int, savedLocation: SavedLocationItem) {
        // When the reply arrives, the row is found again by locationId. This gives its current
        // index even if the list changed in the meantime, or -1 if it is gone.
        savedLocationsViewModel?.removeSavedLocation(locationId)?.observe(this, Observer { apiResult ->
            when (apiResult.status) {
                Status.SUCCESS -> {
                    apiResult.json?.let {
                        val params = ParametersBuilder()
                        // If placeName is null, the event is still logged, only without the
                        // removed_location parameter.
                        savedLocation.placeName?.let { it1 -> params.param("removed_location", it1) }
                        googleAnalyticsProvider.logEventWithParams("remove_saved_location", params)
                        handleRemoveResponse(it, visibleLocations.indexOfFirst { location -> location.locationId == locationId })
                    }
                }
                Status.ERROR ->
                    Utils.showMessageFromString(
                        requireActivity(),
                        ErrorUtils.processError(apiResult.throwable)
                    )
                else -> {
                }
            }
        })
    }

    private fun handleRemoveResponse(json: JsonObject, position: Int) {
        // Throws if status is missing. A false status shows nothing and leaves the row in place.
        val status = json["status"].asBoolean
        if (status) {
            val statusMessage = json["message"].asString
            Utils.showMessageFromString(
                requireContext(),
                statusMessage
            )
            // Removes the entry from visibleLocations only. savedLocations keeps it until the next
            // successful fetch replaces that list.
            if (position >= 0) removeLocationAt(position)
        }
    }

    /**
     * position is the removed location's current index in visibleLocations.
     * For example, removing row 2 of 5 leaves 4 rows, and the rows after it move up one and are
     * rebound so their positions stay current.
     */
    private fun removeLocationAt(position: Int) {
        visibleLocations.removeAt(position)
        savedLocationsAdapter?.notifyItemRemoved(position)
        savedLocationsAdapter?.notifyItemRangeChanged(position, visibleLocations.size)
    }

    /**
     * A click and a long press both fetch the tapped suggestion's place by id and select it. A
     * double tap does nothing.
     */
    private fun setupSuggestionListener() {
        requireView().findViewById<RecyclerView>(R.id.rvLocationSuggestions)
            .addOnItemTouchListener(
                RecyclerTouchListener(
                    mainActivity!!,
                    object : RecyclerTouchListener.OnItemGestureListener {

                        override fun onItemClick(view: View?, position: Int?) {
                            val item =
                                suggestionsAdapter?.getItem(
                                    position
                                )
                            if (item != null) {
                                // Requires item.placeId to be non-null. The lookup runs on the
                                // GeoDataClient task.
                                val placeResult = geoDataClient?.getPlaceById(item.placeId!!)
                                // Without an executor, the completion listener runs on the main
                                // thread, so handlePlaceSelected can touch views.
                                placeResult?.addOnCompleteListener(OnCompleteListener {
                                    try {
                                        // result throws if the task failed, and [0] throws if no
                                        // place came back. Both are caught below, so nothing is
                                        // selected.
                                        handlePlaceSelected(DataBufferUtils.freezeAndClose(it.result)[0])
                                    } catch (e: Exception) {
                                        Timber.e(e)
                                    }
                                })
                            }
                        }

                        override fun onItemLongPress(view: View?, position: Int?) {
                            val item =
                                suggestionsAdapter?.getItem(
                                    position
                                )
                            if (item != null) {
                                val placeResult = geoDataClient?.getPlaceById(item.placeId!!)
                                placeResult?.addOnCompleteListener(OnCompleteListener {
                                    try {
                                        // Same handling as onItemClick, including the catch for a
                                        // failed task or an empty place buffer.
                                        handlePlaceSelected(DataBufferUtils.freezeAndClose(it.result)[0])
                                    } catch (e: Exception) {
                                        Timber.e(e)
                                    }
                                })
                            }
                        }

                        override fun onItemDoubleTap(view: View?, position: Int?) {

                        }
                    })
            )
    }

    /**
     * Puts the place name in the field, wraps the place as a LocationItem typed by the current
     * mode, and sends it to be saved at once. A null place does nothing.
     */
    private fun handlePlaceSelected(place: Place?) {
        if (place != null) {
            requireView().findViewById<EditText>(R.id.et_new_location).setText(
                place.name
            )
            selectedLocation = if (pickupMode) {
                LocationItem(
                    place,
                    0,
                    "PICKUP"
                )
            } else {
                LocationItem(
                    place,
                    0,
                    "DROPOFF"
                )
            }

            Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))

            busy = false
            // selectedLocation was assigned just above, so the !! holds. Each selected place
            // registers its own observer.
            savedLocationsViewModel?.addSavedLocation(selectedLocation!!)
                ?.observe(this, Observer { apiResult ->
                    when (apiResult.status) {
                        Status.SUCCESS -> {
                            apiResult.json?.let {
                                // pickupMode is read when the reply arrives, so the event name
                                // follows the mode at that moment.
                                if (pickupMode) {
                                    val params = ParametersBuilder()
                                    selectedLocation?.placeName?.let { it1 -> params.param("saved_pick_up_location", it1) }
                                    googleAnalyticsProvider.logEventWithParams("save_pick_up_location", params)
                                } else {
                                    val params = ParametersBuilder()
                                    selectedLocation?.placeName?.let { it1 -> params.param("saved_destination_location", it1) }
                                    googleAnalyticsProvider.logEventWithParams("save_destination_location", params)
                                }
                                handleAddResponse(it)
                            }
                        }
                        // This status carries a JSON reply. Only status false is handled: message
                        // and reason are each shown when non-null, then the field is cleared,
                        // suggestions are hidden and busy is set.
                        Status.ERRORMESSAGE -> {
                            apiResult.json?.let {
                                if (!it["status"].asBoolean) {
                                    it.getAfterCheck("message")?.asString?.let { message ->
                                        Utils.showMessageFromString(
                                            activity,
                                            message
                                        )
                                    }

                                    it.getAfterCheck("reason")?.asString?.let { reason ->
                                        Utils.showMessageFromString(
                                            activity,
                                            reason
                                        )
                                    }

                                    requireView().findViewById<EditText>(R.id.et_new_location).text.clear()
                                    Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))
                                    busy = true
                                }
                            }
                        }
                        // When busy is false, this clears the field, hides the suggestions and
                        // shows the message ErrorUtils builds from the throwable.
                        Status.ERROR -> {
                            if (!busy) {
                                requireView().findViewById<EditText>(R.id.et_new_location).text.clear()
                                Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))
                                Utils.showMessageFromString(
                                    requireActivity(),
                                    ErrorUtils.processError(apiResult.throwable)
                                )
                            }

                        }
                        else -> {
                        }
                    }
                })
        }
    }

    /**
     * The field is cleared and suggestions hidden whatever the status. On true, the list is
     * fetched again so the new entry appears with the data the server returns; on false, only the
     * message is shown. A missing status or message throws.
     */
    private fun handleAddResponse(json: JsonObject) {
        requireView().findViewById<EditText>(R.id.et_new_location).text.clear()
        Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llLocationSuggestions))
        val status = json["status"].asBoolean
        if (status) {
            val statusMessage = json["message"].asString
            Utils.showMessageFromString(
                requireContext(),
                statusMessage
            )
            fetchSavedLocations()
        } else {
            val statusMessage = json["message"].asString
            Utils.showMessageFromString(
                requireContext(),
                statusMessage
            )
        }
    }

    override fun onMapReady(p0: GoogleMap?) {

    }


    /**
     * Tapping a saved row goes straight to removeSavedLocation with that row's locationId and
     * item.
     */
    override fun onItemClick(savedLocation: SavedLocationItem, position: Int) {
        removeSavedLocation(position, savedLocation.locationId, savedLocation)
    }

    override fun onClick(v: View?) {

        // The close icon is the only view registered with this listener, in initViews.
        when (v?.id) {

            R.id.ivCloseManagement -> {
                closeBottomSheet()
            }
        }
    }

    companion object {

    }

}
