/*
 * Collects the details of each container in a freight order, checks them and appends each one as a
 * ContainerItem to the hosting Freight activity's shared containers list. Once that list reaches
 * the count passed in the arguments, it requests a price. The empty-container return destination
 * comes from one of two paths: typed text filters a place-suggestion list whose tapped entry is
 * fetched through GeoDataClient, or a map panel reverse-geocodes the camera centre at each stop
 * and the pin button applies that address. When the Freight activity is ready, its own place or
 * manualLocation replaces these selections for every container. A successful price response is
 * packed into an Intent for MainActivity and returned as the activity result.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.PlaceBufferResponse
import com.google.android.libraries.places.compat.Places
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.ContainerItem
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.Freight
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import com.wang.avi.AVLoadingIndicatorView
import app.adapters.ContainerAdapter
import app.adapters.LocationSuggestionAdapter
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import java.io.IOException
import java.util.Locale

/**
 * The layout id passed to the Fragment constructor lets the base class inflate the view, so
 * onViewCreated can start wiring at once. The fragment itself is the click, map-ready and
 * camera-idle listener.
 */
class FreightContainerFragment : Fragment(R.layout.fragment_freight_container),
    View.OnClickListener,
    OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener {

    /**
     * Holds the size of the last container added, either 20 or 40, as set in
     * addContainerToFreight.
     */
    private var containerSizeFeet: Int = 0
    /**
     * Set to 0 for a 20-foot container and 1 otherwise, matching the spinner order. The edit
     * dialog recomputes it from the tapped item.
     */
    private var spinnerPosition: Int = 0
    /**
     * Recounted from freight.containers on every price response, so it never carries totals over
     * from an earlier call.
     */
    private var twentyFootCount: Int = 0
    private var fortyFootCount: Int = 0
    /**
     * Labels from the container_sizes array. It is filled in initViews before
     * setupContainerSizeSpinner reads it.
     */
    private lateinit var containerSize: List<String>
    /**
     * The target number of containers, read from "CONTAINER_COUNT". Bundle.getInt gives 0 when the
     * key is absent.
     */
    private var containerCount: Int = 0
    private lateinit var viewModel: OrderViewModel
    private lateinit var freightActivity: Freight
    /**
     * Stays null until setupLocationAdapter runs. The safe calls in the touch and text callbacks
     * then do nothing.
     */
    private var locationAdapter: LocationSuggestionAdapter? = null
    private var selectedPlace: Place? = null
    /**
     * The most recent reverse-geocoded camera centre. It only becomes a selection when
     * btSetPinLocation is pressed.
     */
    private var mapLocation: ManualLocationItem? = null
    private lateinit var locationLayoutManager: ListLinearLayoutManager
    private lateinit var geoDataClient: GeoDataClient
    private var selectedManualLocation: ManualLocationItem? = null
    private lateinit var bounds: LatLngBounds
    /**
     * Null until onMapReady stores it. onCameraIdle and the stale-result check in reverseGeocode
     * read it through safe calls.
     */
    private var googleMap: GoogleMap? = null

    /**
     * One manager is reused by every rebuild of the container list in addContainerToFreight.
     */
    private val containerListLayoutManager: LinearLayoutManager = LinearLayoutManager(activity)
    lateinit var containerRV: RecyclerView

    private lateinit var placeholderFragment: androidx.fragment.app.DialogFragment
    /**
     * Together with instructionsShown, makes the saved-location jump and the instruction card
     * happen at most once per fragment instance.
     */
    private var savedLocationShown: Boolean = false
    private var instructionsShown: Boolean = false

    /**
     * Filled by Utils.component?.inject(this) in initViews. Being lateinit, any use before
     * injection throws UninitializedPropertyAccessException.
     */
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    // A tapped place suggestion is looked up and used as the empty container's return destination
    private fun setupContainerList() {
        val rvLocationSuggestions = requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer)
        rvLocationSuggestions.addOnItemTouchListener(
            RecyclerTouchListener(
                freightActivity,
                object : RecyclerTouchListener.OnItemGestureListener {

                    override fun onItemClick(view: View?, position: Int?) {
                        val autocompletePrediction =
                            locationAdapter?.getItem(position)
                        if (autocompletePrediction != null) {
                            // The placeId assertion throws if a prediction has no id. The place
                            // lookup itself completes asynchronously on the listener below.
                            geoDataClient.getPlaceById(autocompletePrediction.placeId!!)
                                .addOnCompleteListener(object : OnCompleteListener<PlaceBufferResponse> {
                                    override fun onComplete(task: Task<PlaceBufferResponse>) {
                                        try {
                                            // freezeAndClose copies the places out of the buffer
                                            // and releases it, and [0] takes the first one. A
                                            // failed task, whose result getter throws, or an empty
                                            // result ends in the catch and changes no selection.
                                            applyLocation(DataBufferUtils.freezeAndClose(task.result)[0], null)
                                        } catch (e: Exception) {
                                            Timber.e(e)
                                        }
                                    }
                                })
                        }
                    }

                    override fun onItemLongPress(view: View?, position: Int?) {}

                    override fun onItemDoubleTap(view: View?, position: Int?) {}
                }
            )
        )
    }

    /**
     * Runs on a SUCCESS price result. It recounts the container sizes, then either returns the
     * quote to the caller or shows the server's reason.
     */
    private fun handlePriceResponse(response: JsonObject) {

        val freight = freightActivity
        twentyFootCount = 0
        fortyFootCount = 0
        for (i in freight.containers) {
            // A size that is not numeric throws NumberFormatException, and every size other than
            // 20 counts as forty. Example: sizes "20", "40", "20" give twentyFootCount 2 and
            // fortyFootCount 1.
            if (i.containerSizeFeet!!.toInt() == 20) {
                twentyFootCount++
            } else {
                fortyFootCount++
            }
        }

        // Gson's get returns null for a missing member, so a response without "status" throws
        // here. On a false status, "reason" must be present for the toast.
        val status = response.get("status").asBoolean
        if (status) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("FreightBottomSheet", "priceRequest")
            intent.putExtra("priceRequestResponse", response.toString())
            intent.putExtra("twentyFoot", twentyFootCount)
            intent.putExtra("fortyFoot", fortyFootCount)
            // freight.date must already be set, or the assertion throws before any result is
            // returned.
            val containerDateTime = DateTimeUtils.convertDateToApiStringFormat(freight.date!!, true)
            intent.putExtra("schedule_time", containerDateTime)
            // The result is set before finish so that it reaches whichever screen started Freight
            // for a result.
            freight.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        } else {
            Toast.makeText(freight, response.get("reason").asString, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Each non-null argument updates its own selection and the field text; a place also clears an
     * earlier manual pin. If both are given, the manual address is the text that stays.
     */
    private fun applyLocation(place: Place?, manualLocationItem: ManualLocationItem?) {
        val rvLocationSuggestions = requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer)
        if (place != null) {
            selectedPlace = place
            selectedManualLocation = null
            // setText runs the watcher from setupSearchWatcher synchronously, which shows the
            // suggestion list, the map option and the progress bar. The hides below therefore have
            // to come after it.
            requireView().findViewById<EditText>(R.id.etEmptyDestination).setText(place.name)
        }
        if (manualLocationItem != null) {
            selectedManualLocation = manualLocationItem
            requireView().findViewById<EditText>(R.id.etEmptyDestination).setText(manualLocationItem.streetAddress)
        }

        Utils.hideView(requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer))
        Utils.hideView(requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
        Utils.hideView(requireView().findViewById<ProgressBar>(R.id.containerProgressBar))
    }

    /**
     * Pre-fills the destination field from the activity's own location. If both a place and a
     * manual location exist, the manual address is the one that stays.
     */
    private fun handleUi() {

        val freight = freightActivity
        if (freight.isReady) {
            freight.place?.let {
                requireView().findViewById<EditText>(R.id.etEmptyDestination)
                    .setText(it.name)
            }
            freight.manualLocation?.let {
                requireView().findViewById<EditText>(R.id.etEmptyDestination)
                    .setText(it.streetAddress)
            }

        }
    }

    private fun goBack() {
        // popBackStack is asynchronous, so the caller's next step runs before the fragment is
        // actually removed.
        fragmentManager?.popBackStack()
    }

    /**
     * Non-empty text shows the progress bar and the suggestion list, and empty text hides both.
     * Either way the text is handed to the adapter's filter.
     */
    private fun filterLocations(s: CharSequence) {
        try {
            if (s.isNotEmpty()) {
                Utils.showView(requireView().findViewById<ProgressBar>(R.id.containerProgressBar))
                Utils.showView(requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer))
            } else {
                Utils.hideView(requireView().findViewById<ProgressBar>(R.id.containerProgressBar))
                Utils.hideView(requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer))
            }
            // If either adapter call throws IndexOutOfBoundsException, it is logged and the filter
            // call is skipped for this keystroke.
            locationAdapter?.getItem(0)
            locationAdapter?.filter?.filter(s.toString())
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    /**
     * Called from onViewCreated, because every step looks views up through requireView.
     * freightActivity and containerSize must be set before the setup helpers use them.
     */
    private fun initViews() {

        Utils.component?.inject(this)
        // Throws ClassCastException if the host activity is not Freight.
        freightActivity = activity as Freight
        // The view model is scoped to this fragment, so a new fragment instance gets its own
        // OrderViewModel.
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        requireView().findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnOrder).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnAddContainer).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btSetPinLocation).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvInstructions).setOnClickListener(this)

        containerSize = requireContext().resources.getStringArray(R.array.container_sizes).toList()
        geoDataClient = Places.getGeoDataClient(freightActivity)
        locationLayoutManager = ListLinearLayoutManager(freightActivity)
        requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer).layoutManager = locationLayoutManager

        // The fragment must be created with arguments, or this assertion throws.
        val args = arguments!!
        containerCount = args.getInt("CONTAINER_COUNT")
        placeholderFragment = androidx.fragment.app.DialogFragment()
        // handleUi runs before setupSearchWatcher, so pre-filling the destination does not trigger
        // suggestion filtering.
        handleUi()
        setupContainerSizeSpinner()
        setupSearchWatcher()
        setupContainerList()
        setupLocationAdapter()
    }

    private fun setupLocationAdapter() {

        // StorageUtils.latLngBounds must be set before this screen opens. The bounds are passed to
        // the suggestion adapter.
        bounds = StorageUtils.latLngBounds!!
        // The adapter receives the progress bar view, so it can control that bar itself while
        // results load.
        locationAdapter = LocationSuggestionAdapter(
            freightActivity,
            bounds,
            requireView().findViewById(R.id.containerProgressBar)
        )
        requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer).adapter =
            locationAdapter
    }

    /**
     * Called only after addContainer has checked the inputs. It builds the item, appends it to the
     * shared list and rebuilds the list view.
     */
    private fun addContainerToFreight() {
        var locationItem: LocationItem? = null
        val freight = freightActivity
        // A ready activity supplies the destination for every container. Otherwise the fragment's
        // own selection is used. In both branches a manual location overwrites a place because it
        // is applied second. If the text was typed but nothing was picked, locationItem stays
        // null.
        if (freight.isReady) {
            freight.place?.let { locationItem = LocationItem(it, 0, "") }
            freight.manualLocation?.let { locationItem = LocationItem(it, 0, "") }
        } else {
            selectedPlace?.let { locationItem = LocationItem(it, 0, "") }
            selectedManualLocation?.let { locationItem = LocationItem(it, 0, "") }
        }

        val containerNumber = requireView().findViewById<EditText>(R.id.etContainerNo)
            .text.toString()
        // Any label containing "20" maps to 20 and position 0. Every other label maps to 40 and
        // position 1.
        containerSizeFeet =
            if (requireView().findViewById<Spinner>(R.id.spContainerSize).selectedItem.toString().contains("20"))
                20
            else
                40
        spinnerPosition =
            if (requireView().findViewById<Spinner>(R.id.spContainerSize).selectedItem.toString().contains("20"))
                0
            else
                1
        val containerWeight = requireView().findViewById<EditText>(R.id.etContainerWeight)
            .text.toString()
        val consigneeName = requireView().findViewById<EditText>(R.id.etConsignee)
            .text.toString()

        val containerItem = ContainerItem(
            containerNumber = containerNumber,
            containerDestination = locationItem,
            containerWeightTonnes = containerWeight,
            containerSizeFeet = containerSizeFeet.toString(),
            consignee = consigneeName
        )
        // The list belongs to the activity and is shared with onClick, handlePriceResponse and
        // placeOrder, so it outlives this fragment's view.
        freight.containers.add(containerItem)
        containerRV = requireView().findViewById(R.id.rvContainerDetails)
        containerRV.layoutManager = containerListLayoutManager
        // Reverse layout with stack-from-end lists the items in reverse order, anchored to the end
        // of the list.
        containerListLayoutManager.setReverseLayout(true)
        containerListLayoutManager.setStackFromEnd(true)

        // A new adapter is built over the same list on each add, so the edit listener below must
        // be attached again every time.
        freight.provider = ContainerAdapter(freight.containers)
        containerRV.adapter = freight.provider
        freight.provider!!.notifyDataSetChanged()

        freight.provider!!.setListener(
            object :
                ContainerAdapter.ContainerActionListener {
                // The non-null assertions need every other field of the tapped item to be set; a
                // missing destination is passed as empty text. spinnerPosition follows the tapped
                // item's size.
                override fun onEdit(item: ContainerItem, position: Int) {
                    showContainerDialog(
                        spinnerPosition = if (item.containerSizeFeet == "20") 0 else 1,
                        containerNumber = item.containerNumber!!,
                        containerDestination = item.containerDestination?.placeName ?: "",
                        containerSize = item.containerSizeFeet!!,
                        containerWeight = item.containerWeightTonnes!!,
                        consigneeName = item.consignee!!,
                        position = position
                    )
                }
            })

    }

    /**
     * The selection listener is empty. The chosen size is read straight from the spinner when a
     * container is added.
     */
    private fun setupContainerSizeSpinner() {

        val containerSizeAdapter = ArrayAdapter(freightActivity, R.layout.layout_spinner_item,
            containerSize
        )
        containerSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spContainerSize).adapter = containerSizeAdapter
        requireView().findViewById<Spinner>(R.id.spContainerSize).onItemSelectedListener =
            ContainerSizeSpinnerListener()
    }

    private fun showSavedLocationAndInstructions() {
        if (!savedLocationShown) {
            if (StorageUtils.savedLocation != null) {
                savedLocationShown = true
                // The map moves to the stored location at zoom 16, only when one is stored and
                // only the first time the map panel opens.
                Utils.showLocation(
                    googleMap,
                    StorageUtils.savedLocation,
                    16f
                )
            }
        }
        if (!instructionsShown) {
            Utils.showView(requireView().findViewById<CardView>(R.id.cvInstructions))
            instructionsShown = true
        }
    }

    /**
     * Opens EditContainerFragment with the tapped item's values and its list position, under the
     * key names the bundle uses.
     */
    private fun showContainerDialog(
        spinnerPosition: Int,
        containerNumber: String,
        containerDestination: String,
        containerWeight: String,
        containerSize: String,
        consigneeName: String,
        position: Int
    ) {
        val fm = activity!!.supportFragmentManager
        val ft = fm.beginTransaction()
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // edit dialog is open at a time.
        val prev = fm.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        val args = Bundle()
        // Adding the transaction to the back stack lets Back close the dialog. show commits the
        // transaction.
        ft.addToBackStack(null)
        val newFragment = EditContainerFragment()

        args.apply {
            putString("CONTAINER_NUMBER", containerNumber)
            putString("CONTAINER_DESTINATION", containerDestination)
            putString("CONTAINER_WEIGHT", containerWeight)
            putString("CONTAINER_SIZE", containerSize)
            putString("CONSIGNEE_NAME", consigneeName)
            putInt("POSITION", position)
            putInt("SPINNER_POSITION", spinnerPosition)

        }

        newFragment.arguments = args
        newFragment.show(ft, "dialog")
    }

    /**
     * Hides the keyboard and empties the per-container fields after an add.
     */
    private fun clearContainerInputs() {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        val freight = freightActivity
        // A ready activity keeps its destination, so the destination field and selections are
        // cleared only in the other branch. There, the next container needs its own choice.
        if (freight.isReady) {
            requireView().findViewById<EditText>(R.id.etContainerNo).text.clear()
            requireView().findViewById<EditText>(R.id.etContainerWeight).text.clear()
            requireView().findViewById<EditText>(R.id.etConsignee).text.clear()
        } else {
            requireView().findViewById<EditText>(R.id.etContainerNo).text.clear()
            requireView().findViewById<EditText>(R.id.etContainerWeight).text.clear()
            requireView().findViewById<EditText>(R.id.etConsignee).text.clear()
            requireView().findViewById<EditText>(R.id.etEmptyDestination).text.clear()
            selectedPlace = null
            selectedManualLocation = null
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: the container limit first,
     * then empty container number, destination, weight and consignee. Only emptiness is checked.
     */
    private fun addContainer() {

        val destination =
            requireView().findViewById<EditText>(R.id.etEmptyDestination).text.toString()
        val containerWeight = requireView().findViewById<EditText>(R.id.etContainerWeight)
            .text.toString()
        val consigneeName = requireView().findViewById<EditText>(R.id.etConsignee)
            .text.toString()
        val containerNumber = requireView().findViewById<EditText>(R.id.etContainerNo)
            .text.toString()
        val freight = freightActivity
        // Equivalent to size >= containerCount. Example: with containerCount 3 and 3 containers
        // added, 3 > 2 blocks the add and greys out the button.
        if (freight.containers.size > containerCount - 1) {
            requireView().findViewById<Button>(R.id.btnAddContainer).setBackgroundResource(R.drawable.rounded_button_disabled)
            Toast.makeText(
                requireContext(),
                getString(R.string.text_containers_added),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (containerNumber.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etContainerNo)
                .error = getString(R.string.text_enter_container_number)
            return
        }
        if (destination.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etEmptyDestination)
                .error = getString(R.string.empty_container_destination)
            return
        }
        if (containerWeight.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etContainerWeight)
                .error = getString(R.string.enter_container_weight)
            return
        }
        if (consigneeName.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etConsignee)
                .error = getString(R.string.enter_consignee_name)
            return
        }

        // The add is logged to analytics with the entered values before the container is stored.
        val analyticsParams = ParametersBuilder()
        analyticsParams.param("container_number", containerNumber)
        analyticsParams.param("container_weight", containerWeight)
        analyticsParams.param("consignee_name", consigneeName)
        analyticsParams.param("empty_container_return_destination", destination)
        googleAnalyticsProvider.logEventWithParams("freight_add_container_details", analyticsParams)

        addContainerToFreight()
        // When the list reaches exactly the target, the order button switches to the primary
        // style.
        if (freightActivity.containers.size == containerCount)
            requireView().findViewById<Button>(R.id.btnOrder).setBackgroundResource(R.drawable.rounded_button_primary)


        clearContainerInputs()
    }

    /**
     * Every camera stop starts a fresh lookup of the centre. Results from earlier stops are
     * discarded in reverseGeocode.
     */
    override fun onCameraIdle() {
        val centerLatLng = googleMap?.cameraPosition?.target
        if (centerLatLng != null) {
            reverseGeocode(centerLatLng)
        }
    }

    private fun reverseGeocode(latLng: LatLng) {

        // getFromLocation runs on a background thread; only IOException is caught here.
        val geocoder = Geocoder(requireContext(), Locale.ENGLISH)
        Thread {
            try {
                // At most one address is requested for the coordinates.
                val addressList =
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                if (addressList.isNotEmpty()) {
                    val address = addressList[0]
                    val sb = StringBuilder()
                    val addressLineCount = address.maxAddressLineIndex
                    if (addressLineCount > 0) {
                        for (i in 0..addressLineCount) {
                            sb.append(address.getAddressLine(i)).append(" ")
                        }
                    } else if (addressLineCount == 0) {
                        sb.append(address.getAddressLine(addressLineCount))
                    }
                    val manualAddress = sb.toString()
                    // UI work is posted to the main thread. It is skipped if the fragment has lost
                    // its activity or view.
                    activity?.runOnUiThread {
                        val root = view ?: return@runOnUiThread
                        // A later camera stop has superseded this lookup.
                        if (latLng != googleMap?.cameraPosition?.target) return@runOnUiThread
                        root.findViewById<EditText>(R.id.etFreightManualLocation).setText(manualAddress)
                        // The address is stored but not applied. The pin button passes it to
                        // applyLocation.
                        mapLocation = ManualLocationItem(
                            manualAddress,
                            latLng,
                            address.countryCode
                        )
                    }
                }
            } catch (e: IOException) {
                Timber.e(e)
            }
        }.start()
    }

    /**
     * A request is sent only when the activity holds more than one location. Otherwise the loading
     * indicator is hidden and nothing else happens. freight.locations must not be null.
     */
    private fun placeOrder() {

        val freight = freightActivity
        if (freight.locations!!.size > 1) {

            val item = ApiUtils.processFreightPriceRequestData(
                freight.containers,
                freight,
                freight.date,
                freight.currentIndex
            )

            // The observer is tied to this fragment's lifecycle. Statuses other than SUCCESS and
            // ERROR leave the loading indicator showing.
            viewModel.makeFreightPriceRequest(item)
                ?.observe(this, Observer<ApiResult> { result ->

                    when (result.status) {
                        ResultStatus.SUCCESS -> {
                            Utils.hideView(requireView().findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
                            val response = result.json
                            // A SUCCESS without a JSON body hides the indicator and does nothing
                            // more.
                            if (response != null) {
                                handlePriceResponse(response)
                            }
                        }
                        ResultStatus.ERROR -> {
                            showGenericError()
                        }
                        else -> {
                        }
                    }
                })
        } else {
            Utils.hideView(requireView().findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
        }
    }

    private fun showGenericError() {
        Utils.showMessage(activity, R.string.text_generic_error)
        Utils.hideView(requireView().findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
    }

    /**
     * On every edit, the suggestion list is shown, the map option appears only for non-blank text,
     * the highlight is reset and the text is filtered.
     */
    private fun setupSearchWatcher() {
        requireView().findViewById<EditText>(R.id.etEmptyDestination)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // afterTextChanged runs after onTextChanged, so the adapter is refreshed after
                    // the filter has been requested.
                    locationAdapter?.notifyDataSetChanged()
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int,
                    before: Int, count: Int
                ) {
                    Utils.showView(requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer))
                    if (s.isNotBlank())
                        Utils.showView(requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap))
                    locationAdapter?.setHighlighted(false)
                    filterLocations(s)
                }
            })
    }

    /**
     * MapView needs its lifecycle forwarded by hand. It is created and resumed here, and
     * getMapAsync later delivers onMapReady.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync(this)
    }

    override fun onClick(view: View) {
        // Computed before the branch for the toast. Example: a target of 3 with 1 added shows 2.
        val containersNeeded = containerCount - (freightActivity.containers.size)
        when (view.id) {

            R.id.ivBackBtn -> {
                goBack()
                // The shared list is emptied after the pop is scheduled, so re-entering the screen
                // starts with no containers.
                freightActivity.containers.clear()
            }
            R.id.btnOrder -> {
                // The order is placed only when the number of containers equals the target
                // exactly. The indicator is shown first and hidden by placeOrder or its result.
                if (freightActivity.containers.size == containerCount) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator).apply {
                        Utils.showView(this)
                    }
                    placeOrder()
                    googleAnalyticsProvider.logEvent("freight_place_order")
                } else {
                    Toast.makeText(
                        view.context,
                        String.format(
                            getString(R.string.text_add_more_containers),
                            containersNeeded
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.btnAddContainer ->
                addContainer()

            // Swaps the details form for the map panel where the user picks a point by moving the
            // camera.
            R.id.flSetDestinationOnMap -> {
                val activity = requireActivity()
                Utils.hideKeyboard(activity)
                Utils.hideView(requireView().findViewById<ScrollView>(R.id.svContainerDetails))
                Utils.showView(requireView().findViewById<EditText>(R.id.etFreightManualLocation))
                Utils.showView(requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
                showSavedLocationAndInstructions()
            }
            // Returns to the form and applies the last geocoded point. If no camera stop has been
            // geocoded yet, mapLocation is null and only the panels change.
            R.id.btSetPinLocation -> {
                Utils.hideView(requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation))
                Utils.hideView(requireView().findViewById<EditText>(R.id.etFreightManualLocation))
                Utils.showView(requireView().findViewById<ScrollView>(R.id.svContainerDetails))
                applyLocation(
                    null,
                    mapLocation
                )
            }
            R.id.cvInstructions -> {
                Utils.hideView(requireView().findViewById<CardView>(R.id.cvInstructions))
            }
        }
    }

    /**
     * Stores the map for later use, applies the raw style resource and turns off the compass and
     * the my-location button. Camera stops then reach onCameraIdle.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context,
                R.raw.map_style
            )
        )
        googleMap.setOnCameraIdleListener(this)
    }

    override fun onPause() {
        // The MapView is paused before the fragment itself pauses.
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    /**
     * The MapView is resumed after the fragment. The suggestion list and progress bar are hidden
     * each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        Utils.hideView(requireView().findViewById<RecyclerView>(R.id.rvReturnLocationContainer))
        Utils.hideView(requireView().findViewById<ProgressBar>(R.id.containerProgressBar))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        // The MapView is destroyed while the view still exists, because requireView would throw
        // after super.onDestroyView.
        requireView().findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }

    /**
     * Both callbacks are empty. The size is read from the spinner's selected item only when a
     * container is added.
     */
    class ContainerSizeSpinnerListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        }
    }
}
