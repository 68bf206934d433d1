/*
 * Shows a dialog for editing one container in the host Freight activity's `containers` list, with
 * the fields prefilled from the fragment arguments. `onViewCreated` calls `setUp`, which connects
 * the views, the search watcher, the suggestion tap handler and the adapter, and then fills the
 * fields. Typing in the destination field filters place suggestions. Tapping a suggestion looks
 * the place up by id through `GeoDataClient` and stores it as `selectedPlace`. The update button
 * writes the edited values back into the same container object, notifies the activity's `provider`
 * of that row, and dismisses the dialog.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.adapters.LocationSuggestionAdapter
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.compat.GeoDataClient
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.Places
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.Freight
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import timber.log.Timber

class EditContainerFragment : DialogFragment() {

    private var placeSession: FreightContainerFragment? = null
    private var geoDataClient: GeoDataClient? = null
    private var latLngBounds: LatLngBounds? = null
    /**
     * The last place whose lookup completed after a tap. It stays null until then and is read only
     * by the update button.
     */
    private var selectedPlace: Place? = null

    private lateinit var containerFeet: List<String>
    private lateinit var layoutManager: ListLinearLayoutManager
    /**
     * Holds the text before the first space of the chosen size entry, so an entry such as "20 ft"
     * gives "20".
     */
    lateinit var spinnerItem: String

    private var freight: Freight? = null
    private var placesAdapter: LocationSuggestionAdapter? = null

    /**
     * `freight` must be cast first because every later step uses `freight!!`.
     * `setupSearchListener` can run before `initAdapter` because the watcher reads `placesAdapter`
     * only when the text changes. `setupArguments` runs last, so its `setText` on the destination
     * field already finds the adapter in place.
     */
    private fun setUp() {
        freight = activity as Freight?
        geoDataClient = Places.getGeoDataClient(freight!!)
        layoutManager = ListLinearLayoutManager(freight!!)
        requireView().findViewById<RecyclerView>(R.id.rvEditReturnLocation).layoutManager = layoutManager
        placeSession = FreightContainerFragment()
        containerFeet = requireContext().resources.getStringArray(R.array.container_sizes).toList()
        setupSearchListener()
        setupItemClickListener()
        initAdapter()
        setupArguments()
    }

    private fun initAdapter() {
        latLngBounds = StorageUtils.getLatLngBounds()
        // The adapter gets the stored bounds and the progress bar, which it is given to control
        // while suggestions load.
        placesAdapter = LocationSuggestionAdapter(freight!!, latLngBounds!!, requireView().findViewById(R.id.editProgressBar))
        requireView().findViewById<RecyclerView>(R.id.rvEditReturnLocation).adapter = placesAdapter
    }

    /**
     * Reads the container's current values from the arguments. `position` is the index into
     * `freight.containers` that the update button writes to.
     */
    private fun setupArguments() {
        val number = requireArguments().getString("CONTAINER_NUMBER")
        val destination = requireArguments().getString("CONTAINER_DESTINATION")
        val size = requireArguments().getString("CONTAINER_SIZE")
        val consignee = requireArguments().getString("CONSIGNEE_NAME")
        val position = requireArguments().getInt("POSITION")
        val spinnerPosition = requireArguments().getInt("SPINNER_POSITION")
        val adapter = ArrayAdapter(
            requireActivity().applicationContext,
            android.R.layout.simple_dropdown_item_1line,
            containerFeet
        )
        // Appends a space and the tonnes label to the weight, so "12" is shown as "12" followed by
        // that label.
        val weightTonnes = requireArguments().getString("CONTAINER_WEIGHT") + " " + requireContext().getString(R.string.text_tonnes)
        requireView().findViewById<EditText>(R.id.editContainerNo).setText(number)
        requireView().findViewById<EditText>(R.id.editReturnDestination).setText(destination)
        requireView().findViewById<EditText>(R.id.editContainerWeight).setText(weightTonnes)
        requireView().findViewById<EditText>(R.id.editConsigneeName).setText(consignee)
        requireView().findViewById<Spinner>(R.id.editContainerSize).adapter = adapter
        requireView().findViewById<Spinner>(R.id.editContainerSize).setSelection(spinnerPosition)
        requireView().findViewById<Spinner>(R.id.editContainerSize).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                spinnerItem = containerFeet[pos].split(" ")[0]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // With nothing selected, falls back to the first word of the size passed in the
                // arguments.
                spinnerItem = size!!.split(" ")[0]
            }
        }
        requireView().findViewById<Button>(R.id.btnUpdateContainer).setOnClickListener {
            val containerNumber = requireView().findViewById<EditText>(R.id.editContainerNo).text.toString()
            val containerPlace = selectedPlace
            // Drop the tonnes suffix from the displayed weight
            val containerWeightTonnes =
                requireView().findViewById<EditText>(R.id.editContainerWeight).text.split("T")[0].trim().toString()
            val consigneeName = requireView().findViewById<EditText>(R.id.editConsigneeName).text.toString()

            // These writes change the container object held in the activity's list in place. That
            // is why only a row notification is needed afterwards.
            freight!!.containers[position].containerNumber = containerNumber
            freight!!.containers[position].consignee = consigneeName
            freight!!.containers[position].containerWeightTonnes = containerWeightTonnes
            freight!!.containers[position].containerSizeFeet = spinnerItem

            val container = requireView().findViewById<EditText>(R.id.editReturnDestination).text
            // The place fields change only when the destination text (trimmed) differs from the
            // one passed in and a suggestion was tapped. The new place is then the last tapped one.
            if (container.trim().toString() != destination && containerPlace != null) {
                // The safe call means that if the container has no destination object, no place is
                // stored at all.
                freight!!.containers[position].containerDestination?.place = containerPlace
                freight!!.containers[position].containerDestination?.placeName =
                    containerPlace!!.name.toString()
            }
            // Redraws only the edited row in the activity's list before the dialog closes.
            freight?.provider!!.notifyItemChanged(position)
            dismiss()
        }
    }

    /**
     * On each change the watcher shows the suggestion list, clears the highlight and filters by
     * the new text. After the change it refreshes the adapter.
     */
    private fun setupSearchListener() {
        requireView().findViewById<EditText>(R.id.editReturnDestination).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                placesAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                Utils.showView(requireView().findViewById(R.id.rvEditReturnLocation))
                placesAdapter?.setHighlighted(false)
                filterPlaces(charSequence)
            }
        })
    }

    private fun setupItemClickListener() {
        requireView().findViewById<RecyclerView>(R.id.rvEditReturnLocation).addOnItemTouchListener(RecyclerTouchListener(
            freight!!,
            object : RecyclerTouchListener.OnItemGestureListener {
                override fun onItemClick(view: View?, position: Int?) {
                    val placeId = placesAdapter?.getItem(position)
                    if (placeId != null) {
                        // The lookup is asynchronous, so `selectedPlace` is set only when it
                        // completes. A failed task makes `task.result` throw, and an empty buffer
                        // makes `[0]` throw. Both are caught and logged, leaving the previous
                        // selection.
                        geoDataClient?.getPlaceById(placeId.placeId!!)?.addOnCompleteListener { task ->
                            try {
                                showSelectedPlace(DataBufferUtils.freezeAndClose(task.result)[0])
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                        }
                    }
                }

                override fun onItemLongPress(view: View?, position: Int?) {}
                override fun onItemDoubleTap(view: View?, position: Int?) {}
            }
        ))
    }

    /**
     * `setText` fires the watcher, which shows the list and filters again. The two hide calls come
     * after it, so the list and progress bar end up hidden.
     */
    private fun showSelectedPlace(place: Place) {
        selectedPlace = place
        requireView().findViewById<EditText>(R.id.editReturnDestination).setText(place.name)
        Utils.hideView(requireView().findViewById(R.id.rvEditReturnLocation))
        Utils.hideView(requireView().findViewById(R.id.editProgressBar))
    }

    /**
     * Empty text hides both the progress bar and the list, while any other text shows them before
     * filtering.
     */
    private fun filterPlaces(text: CharSequence) {
        try {
            if (text.isNotEmpty()) {
                Utils.showView(requireView().findViewById(R.id.editProgressBar))
                Utils.showView(requireView().findViewById<RecyclerView>(R.id.rvEditReturnLocation))
            } else {
                Utils.hideView(requireView().findViewById(R.id.editProgressBar))
                Utils.hideView(requireView().findViewById(R.id.rvEditReturnLocation))
            }
            placesAdapter?.getItem(0)
            placesAdapter?.filter?.filter(text.toString())
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
    }

    lateinit var rootView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_edit_container, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The dialog's window is set here, where it already exists: a fixed width of 900 pixels,
        // with height fitted to the content.
        dialog!!.window!!.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onStart() {
        super.onStart()
        // Runs after `onViewCreated`, so it hides the list and progress bar that the prefilled
        // destination text had made visible through the watcher.
        Utils.hideView(requireView().findViewById(R.id.editProgressBar))
        Utils.hideView(requireView().findViewById(R.id.rvEditReturnLocation))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
