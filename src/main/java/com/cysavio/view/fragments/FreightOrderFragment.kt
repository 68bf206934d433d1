/*
 * Collects a freight order's pick-up, drop-off and optional empty-container return locations, a
 * goods type, a container count and a pick-up time, then opens FreightContainerFragment. A
 * location comes either from Places suggestions, where typing filters a LocationSuggestionAdapter
 * and tapping a row fetches the place through GeoDataClient, or from a map pin, where each camera
 * stop reverse-geocodes the map centre into lastManualLocation. The flags pickUpMode and
 * returnMode decide which field a chosen location fills, and the results are pushed to the host
 * Freight activity. Separately, a spreadsheet picked through the system file picker is copied into
 * app storage and uploaded with S3Util, and the fragment's TransferListener turns the upload
 * outcome into dialogs. initViews must run once the view exists, because later callbacks rely on
 * the injected helper, the cast activity and the listeners it wires.
 */
package com.cysavio.view.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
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
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.LocationItem
import com.cysavio.model.ManualLocationItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.S3Util
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.Freight
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import com.wang.avi.AVLoadingIndicatorView
import app.adapters.LocationSuggestionAdapter
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import org.joda.time.DateTime
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class FreightOrderFragment : Fragment(R.layout.fragment_freight_order), View.OnClickListener, OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener {
    /**
     * Filled by inject in initViews; if Utils.getComponent() returns null, the field stays
     * uninitialised and the first analytics call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var viewModel: OrderViewModel? = null
    private var freightActivity: Freight? = null
    private var pickUpAdapter: LocationSuggestionAdapter? = null
    private var returnAdapter: LocationSuggestionAdapter? = null
    private var dropOffPlace: Place? = null
    private var dropOffManualLocation: ManualLocationItem? = null
    private var returnPlace: Place? = null
    private var returnManualLocation: ManualLocationItem? = null
    private var geoDataClient: GeoDataClient? = null
    private var pickUpLayoutManager: ListLinearLayoutManager? = null
    private var returnLayoutManager: ListLinearLayoutManager? = null
    private var googleMap: GoogleMap? = null
    /**
     * Most recent reverse-geocoded map centre, written on the main thread; the pin button commits
     * it, and it stays null until the first geocode succeeds.
     */
    private var lastManualLocation: ManualLocationItem? = null
    /**
     * Set by applyPickUpTime on every attempt and by submitPickUpTime when still null; it is the
     * fallback order date.
     */
    private var now: Date? = null
    /**
     * Null until the user picks a time that is not in the past; submitPickUpTime then prefers it
     * over now.
     */
    private var pickUpTime: Date? = null
    private var transferListener: TransferListener? = null
    /**
     * True while the pick-up field was the last one typed in; the drop-off watcher clears it, and
     * so does a committed pick-up, so the next commit goes to drop-off.
     */
    private var pickUpMode: Boolean = false
    private var locationShown: Boolean = false
    private var instructionsShown: Boolean = false
    /**
     * Set only by the return "set on map" button so that the pin button routes to
     * setReturnLocation; setReturnLocation clears it.
     */
    private var returnMode: Boolean = false
    var s3Util: S3Util? = null
        private set
    /**
     * Created in initViews and reused by showUploadDialog; the transfer listener dismisses this
     * instance when an upload ends.
     */
    lateinit var uploadCsv: Dialog
    /**
     * Backing list of the goods-type spinner; the adapter holds this same list, so changing it and
     * calling notifyDataSetChanged updates the spinner.
     */
    private val containerCategories: ArrayList<String> = ArrayList()
    private val locationItems: ArrayList<LocationItem> = ArrayList()
    /**
     * Matched in onActivityResult to tell the file-picker result apart from other results.
     */
    private val requestCode = 1111

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The placeholder category is added before initViews builds the spinner adapter, so the
        // spinner has one row before categories load.
        addContainerCategory()
        initViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // MapView needs its lifecycle forwarded by hand; getMapAsync later calls onMapReady, and
        // until then googleMap is null, so onCameraIdle returns early.
        requireView().let {
            it.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
            it.findViewById<MapView>(R.id.mapView).onResume()
            it.findViewById<MapView>(R.id.mapView).getMapAsync(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume collapses the suggestion lists, progress bars, "set on map" buttons and the
        // drop-off field, so the form reopens with only the pick-up entry active.
        requireView().let {
            it.findViewById<MapView>(R.id.mapView).onResume()
            Utils.hideView(it.findViewById(R.id.progressBar))
            Utils.hideView(it.findViewById(R.id.llFreightLocation))
            Utils.hideView(it.findViewById(R.id.returnProgress))
            Utils.hideView(it.findViewById(R.id.llFreightDestination))
            Utils.hideView(it.findViewById(R.id.etFreightDestination))
            Utils.hideView(it.findViewById(R.id.flSetPickUpOnMap))
            Utils.hideView(it.findViewById(R.id.flSetDestinationOnMap))
            Utils.hideView(it.findViewById(R.id.flSetReturnOnMap))
        }
    }

    override fun onPause() {
        // The map is paused before the fragment's own pause.
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Uses view?. because the view may already be gone here.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onCameraIdle() {
        // Every camera stop starts a new reverse-geocode of the map centre; before onMapReady,
        // googleMap is null and nothing happens.
        val position = googleMap?.cameraPosition ?: return
        reverseGeocodeLocation(position.target)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> activity?.onBackPressed()
            // Commits the last geocoded point; with lastManualLocation still null, both arguments
            // are null and the target method only updates views.
            R.id.btSetPinLocation -> {
                val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation)
                val searchBox = requireView().findViewById<EditText>(R.id.etFreightManualLocation)
                val locationSuggestions = requireView().findViewById<ScrollView>(R.id.svContainerInfo)
                Utils.hideView(constraintLayout)
                Utils.hideView(searchBox)
                Utils.showView(locationSuggestions)
                if (returnMode) {
                    setReturnLocation(null, lastManualLocation)
                } else {
                    setPickUpOrDropLocation(null, lastManualLocation)
                }
            }
            R.id.cvInstructions -> {
                val instructions = requireView().findViewById<CardView>(R.id.cvInstructions)
                Utils.hideView(instructions)
            }
            R.id.openUploadDialog -> showCsvUploadDialog()
            // Switches from suggestions to pin mode: the search box and pin panel are shown, the
            // suggestion panes are hidden, and the map moves to the saved location the first time.
            R.id.flSetPickUpOnMap -> {
                val searchBox = requireView().findViewById<EditText>(R.id.etFreightManualLocation)
                Utils.showView(searchBox)
                Utils.hideKeyboard(requireActivity())
                val frameLayoutPickUp = requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap)
                val pinLocationLayout = requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation)
                val suggestionsLayout = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)
                Utils.hideView(frameLayoutPickUp)
                Utils.showView(pinLocationLayout)
                Utils.hideView(suggestionsLayout)
                showInitialMapState()
                Utils.hideView(requireView().findViewById(R.id.svContainerInfo))
            }
            R.id.tvPickUpTime -> showPickUpDateTimePicker()
            R.id.flSetDestinationOnMap -> {
                val searchBox = requireView().findViewById<EditText>(R.id.etFreightManualLocation)
                Utils.hideKeyboard(requireActivity())
                val frameLayoutDropOff = requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap)
                val pinLocationLayout = requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation)
                val suggestionLayout = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)
                Utils.hideView(frameLayoutDropOff)
                Utils.showView(pinLocationLayout)
                Utils.hideView(suggestionLayout)
                showInitialMapState()
                Utils.hideView(requireView().findViewById(R.id.svContainerInfo))
                Utils.showView(searchBox)
            }
            // Same switch as for pick-up, but it sets returnMode so that the pin button fills the
            // return field.
            R.id.flSetReturnOnMap -> {
                val searchbox = requireView().findViewById<EditText>(R.id.etFreightManualLocation)
                Utils.hideKeyboard(requireActivity())
                val frameLayoutSetReturn = requireView().findViewById<FrameLayout>(R.id.flSetReturnOnMap)
                val pinLocationLayout = requireView().findViewById<ConstraintLayout>(R.id.clEnterManualLocation)
                val suggestions = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)
                Utils.hideView(frameLayoutSetReturn)
                Utils.showView(pinLocationLayout)
                Utils.hideView(suggestions)
                showInitialMapState()
                Utils.hideView(requireView().findViewById(R.id.svContainerInfo))
                Utils.showView(searchbox)
                returnMode = true
            }
            R.id.btnContinue -> {
                // The date is pushed to the activity before validation, so it is set even when
                // validation stops on an empty field.
                submitPickUpTime()
                validateAndContinue()
            }
        }
    }

    /**
     * Keeps the map for onCameraIdle and showInitialMapState and registers this fragment for
     * camera-idle events.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.mapType = 1
        val settings = googleMap.uiSettings
        settings.isCompassEnabled = false
        settings.isMyLocationButtonEnabled = false
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, com.ralmedex.co.ke.sendyy.R.raw.map_style))
        googleMap.setOnCameraIdleListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the file picker started in showCsvUploadDialog is handled;
        // everything else is ignored.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            try {
                // A missing Intent or Uri throws here, and the outer catch only logs it.
                val contentLocation: Uri = data!!.data!!
                var fileName = "NO NAME"
                // With no MIME type from the resolver, the name comes from the file path that
                // S3Util resolves; otherwise it is the DISPLAY_NAME column of the first query row.
                // "NO NAME" is used when no path resolves.
                if (requireContext().applicationContext.contentResolver.getType(contentLocation) == null) {
                    val path = s3Util!!.getPath(requireContext(), contentLocation)
                    fileName = if (path == null) "NO NAME" else File(path).name
                } else {
                    val returnCursor = requireContext()
                        .applicationContext.contentResolver.query(data.data!!, null, null, null, null)
                    val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    returnCursor.moveToFirst()
                    fileName = returnCursor.getString(nameIndex)
                    returnCursor.close()
                }

                val path = requireContext().getExternalFilesDir(null).toString()
                try {
                    val file = File("$path/$fileName")
                    // Rejects names that leave the folder: a DISPLAY_NAME of "../x.csv" resolves
                    // to the folder's parent and throws, while "orders.csv" resolves inside and
                    // passes.
                    if (file.canonicalFile.parentFile != File(path).canonicalFile) {
                        throw IOException("File name does not resolve inside the target folder: $fileName")
                    }
                    // The content is copied to a local file first, so the upload works on a real
                    // File and not on the content Uri.
                    copyUriToFile(file, contentLocation, requireContext())
                    val filePath = "$path/$fileName"
                    val uploadFile = File(filePath)
                    showUploadDialog(uploadFile, fileName)
                } catch (e: Exception) {
                    // Failures in the copy or the dialog are logged and no upload dialog appears.
                    Timber.e(e)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Streams the content behind contentUri into targetFile, overwriting it, in 1024-byte chunks.
     * Copy errors are logged and rethrown.
     */
    private fun copyUriToFile(targetFile: File, contentUri: Uri, context: Context) {
        var contentStream: InputStream? = null
        var stream: OutputStream? = null
        try {
            contentStream = context.contentResolver.openInputStream(contentUri)
            stream = FileOutputStream(targetFile)
            val buf = ByteArray(1024)
            var len: Int
            do {
                len = contentStream!!.read(buf)
                // read() returns -1 at the end of the stream
                if (len > 0) {
                    stream.write(buf, 0, len)
                }
            } while (len > 0)
        } catch (ex: Exception) {
            Timber.e(ex)
            throw ex
        } finally {
            // Both streams are closed on success and on failure.
            contentStream?.close()
            stream?.close()
        }
    }

    /**
     * Shared by the pick-up and drop-off fields: both filter pickUpAdapter and show the same
     * llFreightLocation list.
     */
    private fun filterPickUpSuggestions(text: CharSequence) {
        val pickUpProgressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        val locationSuggestions = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)

        try {
            // Empty text, such as after clearing the field, hides the list and its progress bar.
            if (text.isNotEmpty()) {
                Utils.showView(pickUpProgressBar)
                Utils.showView(locationSuggestions)
            } else {
                Utils.hideView(pickUpProgressBar)
                Utils.hideView(locationSuggestions)
            }
            // If getItem(0) throws IndexOutOfBoundsException, the filter call below is skipped and
            // the exception is only logged.
            pickUpAdapter?.getItem(0)
            pickUpAdapter?.filter?.filter(text.toString())
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    /**
     * Same pattern as filterPickUpSuggestions, but it drives returnAdapter and the return list and
     * progress bar.
     */
    private fun filterReturnSuggestions(text: CharSequence) {
        val returnProgressBar = requireView().findViewById(R.id.returnProgress) as ProgressBar
        val returnList = requireView().findViewById(R.id.llFreightDestination) as LinearLayout

        try {
            if (text.isNotEmpty()) {
                Utils.showView(returnList)
                Utils.showView(returnProgressBar)
            } else {
                Utils.hideView(returnProgressBar)
                Utils.hideView(returnList)
            }
            returnAdapter?.getItem(0)
            returnAdapter?.filter?.filter(text.toString())
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    private fun reverseGeocodeLocation(latLng: LatLng) {
        // The Geocoder uses an English locale, and only one result is requested per lookup.
        val geocoder = Geocoder(requireContext(), Locale.ENGLISH)

        // The lookup blocks on the network, so it runs on a worker thread and the result is
        // written back on the main thread.
        Thread {
            val addresses: MutableList<Address>
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)

                if (addresses.isNotEmpty()) {
                    val address = addresses[0]
                    val sb = StringBuilder()
                    if (address.maxAddressLineIndex > 0) {
                        for (index in 0..address.maxAddressLineIndex) {
                            sb.append(address.getAddressLine(index)).append(" ")
                        }
                    } else if (address.maxAddressLineIndex == 0) {
                        sb.append(address.getAddressLine(address.maxAddressLineIndex))
                    }

                    activity?.runOnUiThread {
                        val root = view ?: return@runOnUiThread
                        // A later camera stop has superseded this lookup.
                        if (latLng != googleMap?.cameraPosition?.target) return@runOnUiThread
                        root.findViewById<EditText>(R.id.etFreightManualLocation).apply {
                            setText(sb.toString())
                        }

                        // Only lookups still matching the camera reach here; the country code
                        // comes from the same Address.
                        lastManualLocation = ManualLocationItem(sb.toString(), latLng, address.countryCode)
                    }
                }
            } catch (e: IOException) {
                // A failed lookup only logs, and the previous lastManualLocation and search text
                // stay as they were.
                Timber.e(e)
            }
        }.start()
    }

    private fun showInitialMapState() {
        // locationShown is set only when a saved location exists, so later calls keep trying until
        // one is available.
        if (!locationShown) {
            val savedLocation = StorageUtils.savedLocation
            if (savedLocation != null) {
                locationShown = true
                Utils.showLocation(googleMap, StorageUtils.savedLocation, 16.0f)
            }
        }

        // The instructions card appears once per fragment instance; tapping it hides it through
        // onClick.
        if (!instructionsShown) {
            val instructions =
                requireView().findViewById(R.id.cvInstructions) as CardView
            Utils.showView(instructions)
            instructionsShown = true
        }
    }

    private fun setupTextWatchers() {
        setupDropOffTextWatcher()
        setupPickUpTextWatcher()
        setupReturnTextWatcher()
    }

    private fun setupDropOffTextWatcher() {
        // The drop-off field shares the pick-up adapter and list; clearing pickUpMode makes the
        // next commit fill the drop-off field.
        val dropOffEditText = requireView().findViewById<EditText>(R.id.etFreightDestination)

        dropOffEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<LinearLayout>(R.id.llFreightLocation).let {
                    Utils.showView(it)
                }

                requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap).let {
                    Utils.showView(it)
                }

                // A programmatic setText on this field also runs this watcher, which is why
                // setPickUpOrDropLocation hides the list again afterwards.
                pickUpMode = false
                filterPickUpSuggestions(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //intentionally left blank
            }

            override fun afterTextChanged(s: Editable) {
                pickUpAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setupPickUpTextWatcher() {
        val pickUpEditText = requireView().findViewById<EditText>(R.id.etFreightPickup)

        pickUpEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<LinearLayout>(R.id.llFreightLocation).let {
                    Utils.showView(it)
                }

                requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap).let {
                    Utils.showView(it)
                }

                // Setting pickUpMode here routes the next suggestion tap or pin commit to the
                // pick-up field.
                pickUpMode = true
                filterPickUpSuggestions(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //intentionally left blank
            }

            override fun afterTextChanged(s: Editable) {
                pickUpAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setupReturnTextWatcher() {
        // The return watcher leaves pickUpMode alone, so a return pick is ignored while pickUpMode
        // is still true from typing in the pick-up field.
        val returnEditText = requireView().findViewById<EditText>(R.id.etEmptyDestination)

        returnEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<LinearLayout>(R.id.llFreightDestination).let {
                    Utils.showView(it)
                }

                requireView().findViewById<FrameLayout>(R.id.flSetReturnOnMap).let {
                    Utils.showView(it)
                }

                filterReturnSuggestions(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //intentionally left blank
            }

            override fun afterTextChanged(s: Editable) {
                returnAdapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setupSuggestionLists() {
        setupPickUpAdapterListener()
        setupReturnAdapterListener()
    }

    private fun setupPickUpAdapterListener() {
        val pickUpLocation = requireView().findViewById<RecyclerView>(R.id.rvFreightLocationSuggestions)

        // Needs freightActivity, so it must run after initViews has set it.
        pickUpLocation
            .addOnItemTouchListener(
                RecyclerTouchListener(
                    freightActivity!!,
                    object : RecyclerTouchListener.OnItemGestureListener {
                        override fun onItemClick(view: View?, position: Int?) {
                            // A tap resolves the row's placeId to a full Place asynchronously;
                            // freezeAndClose copies the buffered places into a list and releases
                            // the buffer.
                            val place = pickUpAdapter?.getItem(position)

                            if (place != null) {
                                geoDataClient?.getPlaceById(place.placeId!!)?.apply {
                                    addOnCompleteListener(object : OnCompleteListener<PlaceBufferResponse> {
                                        override fun onComplete(task: Task<PlaceBufferResponse>) {
                                            try {
                                                setPickUpOrDropLocation(DataBufferUtils.freezeAndClose(task.result)[0], null)
                                            } catch (ex: Exception) {
                                                Timber.e(ex)
                                            }
                                        }
                                    })
                                }
                            }
                        }

                        override fun onItemLongPress(view: View?, position: Int?) {
                            //intentionally left blank
                        }

                        override fun onItemDoubleTap(view: View?, position: Int?) {
                            //intentionally left blank
                        }
                    })
            )
    }

    private fun setupReturnAdapterListener() {
        requireView().findViewById<RecyclerView>(R.id.rvReturnLocationSuggestions)
            .addOnItemTouchListener(
                RecyclerTouchListener(
                    freightActivity!!,
                    object : RecyclerTouchListener.OnItemGestureListener {
                        override fun onItemClick(view: View?, position: Int?) {
                            // Same flow as the pick-up list, but the place fills the return field.
                            returnAdapter?.getItem(position)?.apply {
                                geoDataClient?.getPlaceById(placeId!!)?.apply {
                                    addOnCompleteListener(object : OnCompleteListener<PlaceBufferResponse> {
                                        override fun onComplete(task: Task<PlaceBufferResponse>) {
                                            try {
                                                // Only the chosen place is passed; no manual
                                                // location goes with it.
                                                setReturnLocation(DataBufferUtils.freezeAndClose(task.result)[0], null)
                                            } catch (ex: Exception) {
                                                Timber.e(ex)
                                            }
                                        }
                                    })
                                }
                            }
                        }

                        override fun onItemLongPress(view: View?, position: Int?) {
                            //intentionally left blank
                        }

                        override fun onItemDoubleTap(view: View?, position: Int?) {
                            //intentionally left blank
                        }
                    })
            )
    }

    private fun setPickUpOrDropLocation(place: Place?, manualLocation: ManualLocationItem?) {
        // Routing follows pickUpMode. If both arguments were non-null, the manual location's text
        // would win, because it is applied second and setLocation runs twice.
        if (pickUpMode) {
            if (place != null) {
                requireView().findViewById<EditText>(R.id.etFreightPickup)
                    .setText(place.name)

                // The pick-up place is sent to the activity as LOCATION_FROM.
                freightActivity?.setLocation(
                    LOCATION_FROM,
                    place,
                    null,
                    null,
                    manualLocation
                )

                // The analytics event carries the place name.
                val params = ParametersBuilder()
                params.param("freight_pick_up_location", place.name.toString())
                googleAnalyticsProvider.logEventWithParams("freight_add_pick_up_location", params)
            }

            if (manualLocation != null) {
                requireView().findViewById<EditText>(R.id.etFreightPickup)
                    .setText(manualLocation.streetAddress)

                freightActivity?.setLocation(
                    LOCATION_FROM,
                    place,
                    null,
                    null,
                    manualLocation
                )

                val params = ParametersBuilder()
                val streetAddress = manualLocation.streetAddress
                // The event is logged even without a street address, just without the parameter.
                if (streetAddress != null) {
                    params.param("freight_pick_up_location", streetAddress)
                }
                googleAnalyticsProvider.logEventWithParams("freight_add_pick_up_location", params)
            }

            // Views are hidden after setText on purpose: setText fires the field's watcher, which
            // re-shows the list and sets pickUpMode to true, and the lines below undo that.
            val frameLayout = requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap)
            val locationSuggestions = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)
            val dropOffEditText = requireView().findViewById<EditText>(R.id.etFreightDestination)

            Utils.hideView(frameLayout)
            Utils.hideView(locationSuggestions)
            // After a pick-up commit, the drop-off field (hidden by hideDropOffField and onResume)
            // is revealed and focused, and pickUpMode is cleared so the next commit fills it.
            pickUpMode = false
            Utils.showView(dropOffEditText)
            dropOffEditText.requestFocus()
        } else {
            if (place != null) {
                // Remembered here, and the same place is sent to the activity as LOCATION_TO
                // below.
                dropOffPlace = place

                requireView().findViewById<EditText>(R.id.etFreightDestination)
                    .setText(place.name)

                freightActivity?.setLocation(
                    LOCATION_TO,
                    place,
                    null,
                    null,
                    manualLocation
                )

                val params = ParametersBuilder()
                params.param("freight_drop_off_location", place.name.toString())
                googleAnalyticsProvider.logEventWithParams("freight_add_drop_location", params)
            }

            if (manualLocation != null) {
                // A pinned drop-off is kept in dropOffManualLocation and sent with LOCATION_TO.
                dropOffManualLocation = manualLocation

                requireView().findViewById<EditText>(R.id.etFreightDestination)
                    .setText(manualLocation.streetAddress)

                freightActivity?.setLocation(
                    LOCATION_TO,
                    place,
                    null,
                    null,
                    manualLocation
                )

                val params = ParametersBuilder()
                val streetAddress = manualLocation.streetAddress
                if (streetAddress != null) {
                    params.param("freight_drop_off_location", streetAddress)
                }
                googleAnalyticsProvider.logEventWithParams("freight_add_drop_location", params)
            }

            val frameLayout = requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap)
            val locationSuggestions = requireView().findViewById<LinearLayout>(R.id.llFreightLocation)

            // Hiding after setText undoes the list and button that the drop-off watcher showed
            // when the text changed.
            Utils.hideView(frameLayout)
            Utils.hideView(locationSuggestions)
        }
    }

    private fun setReturnLocation(place: Place?, manualLocation: ManualLocationItem?) {
        // Nothing happens while pickUpMode is true; otherwise returnMode is cleared first, so the
        // next pin commit goes back to pick-up or drop-off.
        if (!pickUpMode) {
            returnMode = false
            if (place != null) {
                returnPlace = place
                requireView().findViewById<EditText>(R.id.etEmptyDestination)
                    .setText(place.name)

                val params = ParametersBuilder()
                params.param("freight_return_location", place.name.toString())
                googleAnalyticsProvider.logEventWithParams("freight_add_empty_container_destination", params)
            }

            if (manualLocation != null) {
                returnManualLocation = manualLocation
                requireView().findViewById<EditText>(R.id.etEmptyDestination)
                    .setText(manualLocation.streetAddress)

                val params = ParametersBuilder()
                val streetAddress = manualLocation.streetAddress
                if (streetAddress != null) {
                    params.param("freight_return_location", streetAddress)
                }
                googleAnalyticsProvider.logEventWithParams("freight_add_empty_container_destination", params)
            }

            val frameLayout = requireView().findViewById<FrameLayout>(R.id.flSetReturnOnMap)
            val returnList = requireView().findViewById<LinearLayout>(R.id.llFreightDestination)
            val progress = requireView().findViewById(R.id.returnProgress) as ProgressBar
            // Hiding after setText undoes what the return watcher showed for the new text.
            Utils.hideView(returnList)
            Utils.hideView(progress)
            Utils.hideView(frameLayout)

            // The activity receives both values, which may be null, and isReady is set true
            // whenever this branch runs.
            freightActivity?.place = place
            freightActivity?.manualLocation = manualLocation
            freightActivity?.isReady = true
        }
    }

    private fun setupGoodsTypeSpinner() {
        // ArrayAdapter keeps a reference to containerCategories, so parseCategories can refresh
        // the spinner in place.
        val dataAdapter =
            ArrayAdapter(
                freightActivity!!,
                R.layout.layout_spinner_item,
                containerCategories
            )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spGoodsType).apply {
            adapter = dataAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The stored index is one more than the row: the first row (position 0) sets
                    // currentIndex to 1.
                    freightActivity?.currentIndex = position + 1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    //intentionally left blank
                }
            }
        }
    }

    private fun setupReturnCheckbox() {
        requireView().findViewById<CheckBox>(R.id.returnEmptyContainers)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Checking shows the return field. Unchecking hides it and its list, then
                    // clears the text; clearing fires the return watcher, whose empty-text branch
                    // hides the list again.
                    if (isChecked) {
                        requireView().findViewById<EditText>(R.id.etEmptyDestination)
                            .setVisibility(View.VISIBLE)
                        googleAnalyticsProvider.logEvent("freight_return_empty_containers")
                    } else {
                        requireView().findViewById<EditText>(R.id.etEmptyDestination)
                            .setVisibility(View.GONE)
                        Utils.hideView(requireView().findViewById(R.id.returnProgress))
                        Utils.hideView(requireView().findViewById(R.id.llFreightDestination))
                        requireView().findViewById<EditText>(R.id.etEmptyDestination)
                            .text.clear()
                    }
                }
            })
    }

    private fun setupReturnAdapter() {
        // The adapter is created only when both the activity and StorageUtils.latLngBounds are
        // present; otherwise returnAdapter stays null and every ?. call on it does nothing.
        freightActivity?.let {
            StorageUtils.latLngBounds?.let { bounds ->
                returnAdapter =
                    LocationSuggestionAdapter(
                        it,
                        bounds,
                        requireView().findViewById<ProgressBar>(R.id.progressBar)
                    )
                requireView().findViewById<RecyclerView>(R.id.rvReturnLocationSuggestions).setAdapter(
                    returnAdapter
                )
            }
        }
    }

    private fun setupPickUpAdapter() {
        // Same rule as setupReturnAdapter: no bounds means no pick-up suggestions.
        freightActivity?.let {
            StorageUtils.latLngBounds?.let { bounds ->
                pickUpAdapter =
                    LocationSuggestionAdapter(
                        it,
                        bounds,
                        requireView().findViewById<ProgressBar>(R.id.progressBar)
                    )
                requireView().findViewById<RecyclerView>(R.id.rvFreightLocationSuggestions).setAdapter(
                    pickUpAdapter
                )
            }
        }
    }

    private fun initViews() {
        // Injection comes first, because analytics calls in later setup and callbacks need it.
        Utils.getComponent()?.inject(this)
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        // Throws ClassCastException if the host activity is not a Freight.
        freightActivity = activity as Freight?
        s3Util = S3Util(freightActivity!!.baseContext)
        geoDataClient = Places.getGeoDataClient(freightActivity!!)
        pickUpLayoutManager = ListLinearLayoutManager(freightActivity!!)
        returnLayoutManager = ListLinearLayoutManager(freightActivity!!)

        requireView().findViewById<RecyclerView>(R.id.rvFreightLocationSuggestions).setLayoutManager(
            pickUpLayoutManager
        )
        requireView().findViewById<RecyclerView>(R.id.rvReturnLocationSuggestions).setLayoutManager(
            returnLayoutManager
        )

        // Created before createTransferListener and showUploadDialog, which both use this field.
        uploadCsv = Dialog(requireActivity(), R.style.FullScreenDialogStyle)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPickUpTime).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.openUploadDialog).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSetPickUpOnMap).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSetDestinationOnMap).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSetReturnOnMap).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btSetPinLocation).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvInstructions).setOnClickListener(this)

        // The order below matters: the adapters must exist before the watchers and touch listeners
        // use them, and hideDropOffField runs last so the form starts with only pick-up visible.
        observeViewModel()
        setupPickUpAdapter()
        setupReturnAdapter()
        setupTextWatchers()
        setupSuggestionLists()
        setupGoodsTypeSpinner()
        setupReturnCheckbox()
        createTransferListener()
        hideDropOffField()
    }

    private fun addContainerCategory() {
        // Placeholder row shown until parseCategories replaces the list.
        containerCategories.add(getString(R.string.container_category))
    }

    private fun hideDropOffField() {
        // Shown again only after a pick-up is committed in setPickUpOrDropLocation.
        Utils.hideView(requireView().findViewById<EditText>(R.id.etFreightDestination))
    }

    private fun showCsvUploadDialog() {
        // This dialog is a new local instance, separate from the uploadCsv field that
        // showUploadDialog later reuses.
        val uploadCsv = Dialog(requireActivity(), R.style.FullScreenDialogStyle)
        uploadCsv.requestWindowFeature(Window.FEATURE_NO_TITLE)
        uploadCsv.setContentView(R.layout.csv_upload_dialog)
        uploadCsv.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        uploadCsv.show()
        uploadCsv.findViewById<TextView>(R.id.tvSelectFile).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the system picker for any openable file type; the choice arrives in
                // onActivityResult with requestCode, and this dialog closes right away.
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(intent, requestCode)
                uploadCsv.dismiss()
            }
        })

        // With no file chosen yet, Upload only shows a toast asking the user to select one.
        uploadCsv.findViewById<Button>(R.id.btnUpload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Toast.makeText(
                    requireView().context,
                    getString(R.string.text_select_file),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun showSuccessDialog() {
        // Full-screen with a transparent window background; the close icon dismisses it through
        // SuccessDialogDismissListener.
        val successDialog = Dialog(requireActivity(), R.style.FullScreenDialogStyle)
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        successDialog.setContentView(R.layout.csv_success_dialog)
        successDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        successDialog.show()
        successDialog.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(SuccessDialogDismissListener(successDialog))
    }

    private fun showFailDialog() {
        // Built the same way as the success dialog, with the fail_dialog layout and
        // FailDialogDismissListener.
        val failDialog = Dialog(requireActivity(), R.style.FullScreenDialogStyle)
        failDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        failDialog.setContentView(R.layout.fail_dialog)
        failDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        failDialog.show()
        failDialog.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(FailDialogDismissListener(failDialog))
    }

    private fun showUploadDialog(uploadFile: File, fileName: String) {
        // setContentView replaces the layout each time, so the Upload button and the file-name
        // text are fresh for this file.
        uploadCsv.setContentView(R.layout.csv_upload_dialog)
        uploadCsv.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val uploadClarification = uploadCsv.findViewById<TextView>(R.id.csvFilePath)
        uploadClarification.text = fileName
        uploadCsv.show()
        uploadCsv.findViewById<Button>(R.id.btnUpload).setOnClickListener {
            Utils.showView(uploadCsv.findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
            // File.extension is the text after the last dot ("orders.csv" gives "csv"), and it is
            // compared exactly, case included, with three string resources.
            if (uploadFile.extension == getString(R.string.text_csv)
                || uploadFile.extension == getString(R.string.text_xls)
                || uploadFile.extension == getString(R.string.text_xlsx)
            ) {
                // A -1 return fails at once; any other value means the outcome arrives later
                // through transferListener.
                if (s3Util!!.uploadFile(uploadFile, transferListener!!, uploadFile.name) == -1) {
                    showFailDialog()
                    uploadCsv.dismiss()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.text_file_not_supported),
                    Toast.LENGTH_SHORT
                ).show()
                // An unsupported extension closes the dialog without uploading.
                uploadCsv.dismiss()
            }
        }
    }

    private fun createTransferListener() {
        this.transferListener = object : TransferListener {
            // Both COMPLETED and FAILED stop the indicator and close uploadCsv; only COMPLETED
            // logs analytics. Other states leave the dialog as it is.
            override fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) {
                    Utils.hideView(uploadCsv.findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
                    uploadCsv.dismiss()
                    showSuccessDialog()
                    googleAnalyticsProvider.logEvent("freight_upload_file")
                }

                if (state == TransferState.FAILED) {
                    Utils.hideView(uploadCsv.findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
                    uploadCsv.dismiss()
                    showFailDialog()
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                //intentionally left blank
            }

            override fun onError(id: Int, ex: Exception) {
                // Reacts only when the error message contains the text of that string resource; a
                // null message makes the comparison false, so the dialog and indicator stay.
                if (ex.message?.contains(
                        requireContext().resources.getString(R.string.text_amazon_client_internet_exception),
                        false
                    ) == true
                ) {
                    Utils.hideView(uploadCsv.findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator))
                    uploadCsv.dismiss()
                    Utils.showMessage(requireContext(), R.string.text_no_internet)
                }
            }
        }
    }

    private fun showPickUpDateTimePicker() {
        // Both pickers start at the current date and time.
        val currentTime = Calendar.getInstance()
        val year = currentTime.get(Calendar.YEAR)
        val month = currentTime.get(Calendar.MONTH)
        val day = currentTime.get(Calendar.DAY_OF_MONTH)
        val hour = currentTime.get(Calendar.HOUR_OF_DAY)
        val minute = currentTime.get(Calendar.MINUTE)

        DatePickerDialog(
            requireView().context, R.style.datePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { calendarView, selectedYear, selectedMonth, selectedDay ->
                TimePickerDialog(
                    calendarView.context, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                        val date = DateTime(currentTime.time)
                            .withYear(selectedYear)
                            .withMonthOfYear(selectedMonth + 1)
                            .withDayOfMonth(selectedDay)
                            .toDate()

                        // Only hour and minute are replaced, so seconds and milliseconds stay from
                        // when the picker opened. Opened at 10:15:42, picking 14:30 gives
                        // 14:30:42.
                        val localTime = Calendar.getInstance(Locale.getDefault())
                        localTime.time = date
                        localTime.set(Calendar.HOUR_OF_DAY, selectedHour)
                        localTime.set(Calendar.MINUTE, selectedMinute)
                        // Picking the current minute can be rejected: opened at 10:15:42, a pick
                        // of 10:15 confirmed at 10:15:50 gives 10:15:42, which is before now.
                        applyPickUpTime(localTime.time)
                    }, hour, minute, false
                ).show()
            }, year, month, day
        ).show()
    }

    private fun applyPickUpTime(selectedCalendar: Date) {
        // now is updated even when the pick is rejected, and submitPickUpTime may later use it.
        now = Date()

        // Accepts times at or after the current instant; only an accepted time is shown, logged
        // and stored.
        if (selectedCalendar.after(now) || selectedCalendar == now) {
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                DateTimeUtils.formatOrderFormEtaTime(selectedCalendar)

            val params = ParametersBuilder()
            params.param("freight_pick_up_time", DateTimeUtils.formatOrderFormEtaTime(selectedCalendar))
            googleAnalyticsProvider.logEventWithParams("freight_select_pickup_time", params)

            pickUpTime = selectedCalendar
        } else {
            Utils.showMessage(freightActivity, R.string.text_schedule_past_error)
        }
    }

    private fun observeViewModel() {
        // The fragment itself is the lifecycle owner. Statuses other than SUCCESS and ERROR are
        // ignored, and SUCCESS with a null body only hides the progress bar.
        viewModel?.getFreightCategories()?.observe(this, Observer<ApiResult> { result ->
            when (result.status) {
                ResultStatus.SUCCESS -> {
                    showProgress(false)
                    val response = result.json
                    if (response != null) {
                        parseCategories(response)
                    }
                }
                ResultStatus.ERROR -> {
                    showProgress(false)
                    Utils.showMessage(freightActivity, R.string.text_generic_error)
                }
                else -> {
                    //intentionally left blank
                }
            }
        })
    }

    private fun showProgress(showProgress: Boolean) {
        if (showProgress) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)
                .visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
            requireView().findViewById<ProgressBar>(R.id.progressBar)
                .visibility = View.INVISIBLE
        }
    }

    private fun parseCategories(response: JsonObject) {
        // Expects a boolean "status" and a "products" array of objects with a "name". Products
        // [{"name":"A"},{"name":"B"}] replace the placeholder with rows A and B.
        if (response.get("status").asBoolean) {
            containerCategories.clear()
            val products = response.get("products").asJsonArray
            val productsSize = products.size()
            for (productIndex in 0 until productsSize) {
                callgetCategory(products[productIndex])
            }
            (requireView().findViewById<Spinner>(R.id.spGoodsType).adapter as? ArrayAdapter<*>)
                ?.notifyDataSetChanged()
        } else {
            // When status is false, the list, including the placeholder, is left as it was.
            Utils.showMessage(freightActivity, R.string.text_error_failed_to_load_categories)
        }
    }

    private fun callgetCategory(productIndex: JsonElement) {
        // Appends the product's "name" string to the spinner's list.
        containerCategories.add(productIndex.asJsonObject.get("name").asString)
    }

    private fun validateAndContinue() {
        val pickUp = requireView().findViewById<EditText>(R.id.etFreightPickup).text.toString()
        val dropOff = requireView().findViewById<EditText>(R.id.etFreightDestination).text.toString()
        val containers = requireView().findViewById<EditText>(R.id.etContainers).text.toString()

        // Checks run in order and stop at the first empty field, which gets the error text.
        if (pickUp.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etFreightPickup)
                .error = getString(R.string.add_a_pickup)
            return
        }

        if (dropOff.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etFreightDestination)
                .error = getString(R.string.add_a_destination)
            return
        }

        if (containers.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etContainers)
                .error = getString(R.string.enter_number_containers)
            return
        }

        // With "3" containers, the new fragment receives CONTAINER_COUNT 3.
        val freightContainerFragment = FreightContainerFragment()

        // replace with addToBackStack, so Back returns to this form.
        requireActivity()
            .supportFragmentManager.beginTransaction()
            .replace(R.id.details_fragment, freightContainerFragment)
            .addToBackStack(null)
            .apply {
                val data = Bundle()
                data.putInt("CONTAINER_COUNT", containers.toInt())

                // Arguments are set inside apply, before commit adds the fragment.
                freightContainerFragment.arguments = data

                commit()
            }
    }

    private fun submitPickUpTime() {
        // If the user never tried to pick a time, now is the current time. Otherwise it is the
        // moment of the last attempt, even a rejected one: a past pick at 10:00 and Continue at
        // 10:05 send 10:00.
        if (now == null) now = Date()

        if (pickUpTime != null) {
            freightActivity!!.date = pickUpTime
        } else {
            freightActivity!!.date = now
        }
    }

    companion object {
        /**
         * First argument of Freight.setLocation: pick-up is sent as LOCATION_FROM and drop-off as
         * LOCATION_TO.
         */
        private const val LOCATION_FROM = 0
        private const val LOCATION_TO = 1
    }
}
