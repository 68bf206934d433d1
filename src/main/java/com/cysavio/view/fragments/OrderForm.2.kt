package com.cysavio.view.fragments

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VendorAdapter
import app.adapters.VendorAdapter2
import app.adapters.WayPointNotesAdapter
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.LocationItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import java.util.Date

class OrderForm : Fragment(), View.OnClickListener {
    /**
     * User's card
     * */
    private var card: CardItem? = null

    /**
     * Countdown Timer object
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Countdown
     * */
    private var countdownEnabled: Boolean = false

    /**
     * Countdown delay
     */
    private var countDownMillis = 15000.toLong()

    /**
     * Driver information
     */
    private var driver = DriverItem()

    /**
     * Vendor adapter
     */
    private var pickupAdapter: VendorAdapter? = null
    private var carrierTypeAdapter: VendorAdapter2? = null

    /**
     * Waypoint notes adapter
     */
    private var instructionsAdapter: WayPointNotesAdapter? = null

    /**
     * Linear layout manager
     */
    private var layoutManager: LinearLayoutManager? = null

    private var carrierTypeLayoutManager: LinearLayoutManager? = null

    /**
     * Linear layout manager
     */
    private var layoutManager2: LinearLayoutManager? = null

    /**
     * Selected vendor
     */
    private var selectedVendor: VendorOptionItem? = null

    /**
     * User item
     */
    private var user: UserItem? = null

    /** User the view caching system
     * To avoid running findViewById over the base Activity or the views themselves,
     * we will cache views in a hashmap so that we can access them instantly. Since
     * we will be running findViewById every time the view is recreated.
     */
    private var viewCache: HashMap<Any, Any>? = null

    lateinit var analytics: AnalyticsTracker

    /**
     * Host activity
     */
    private var mainActivity: MainActivity? = null

    /**
     * List of vendor options;
     */
    private val vendorOptions: ArrayList<VendorOptionItem> = ArrayList()

    private var pickUpDate: Date? = null

    /**
     * Allowed vendor ids
     */
    private val allowedVendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19, 20, 25, 26)

    private var hasDropOffInstructions = false

    ///////////////////////////////////////////////////////////////////////////
    // Additional Instructions
    ///////////////////////////////////////////////////////////////////////////

    private var additinalInstructions: List<AdditionalInstructionsModel> = ArrayList()

    ///////////////////////////////////////////////////////////////////////////
    // Collection Pickers
    ///////////////////////////////////////////////////////////////////////////

    private lateinit var promptOptions: List<String>

    private lateinit var pairingPrompts: List<String>

    private fun setupNumberPlateInput() {
        // The field is cleared before the watcher is attached, so this reset never triggers
        // pairing or toggles the clear icon.
        view!!.findViewById<EditText>(R.id.etNumberPlate).setText("")
        view!!.findViewById<EditText>(R.id.etNumberPlate).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(editable: Editable) {
                        val textValue = editable.toString()
                        // Pairing starts once the text reaches six characters. It runs again on
                        // every further edit while the text stays that long.
                        if (textValue.length > 5) {
                            beginPairing(textValue)
                        }
                        if (textValue.isEmpty()) {
                            Utils.hideView(view!!.findViewById<ImageView>(R.id.ivClearNumberPlate))
                        } else if (!isFlagSet()) {
                            Utils.showView(view!!.findViewById<ImageView>(R.id.ivClearNumberPlate))
                        }
                    }

                    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                }
        )
    }


    ///////////////////////////////////////////////////////////////////////////
    // Prepare Test Account Visibility
    ///////////////////////////////////////////////////////////////////////////
    private fun updateTestAccountVisibility() {
        user = StorageUtils.getUser()

        if (user != null) {
            // A null testAccount leaves the test-order section's visibility as it was.
            if (user!!.testAccount != null) {
                if (java.lang.Boolean.TRUE == user!!.testAccount)
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutOrderTest)
                            .visibility = View.VISIBLE
                else
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutOrderTest)
                            .visibility = View.GONE
            }
        }


    }

    /** Prepare Pairing Preferences
     * This method will be used to prepare the driver pairing preference spinner
     */
    private fun setupPairingSpinner() {
        val spinnerArrayAdapter = ArrayAdapter(
                mainActivity!!,
                R.layout.layout_spinner_item,
                pairingPrompts
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view!!.findViewById<Spinner>(R.id.spPairing).adapter = spinnerArrayAdapter
        view!!.findViewById<Spinner>(R.id.spPairing)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // Positions 0 and 2 allow submitting and hide the pairing section. Any other
                // choice blocks submitting until pairing is done and reveals that section.
                if (position != 0 && position != 2) {
                    setReadyToSubmit(false)
                    Utils.showView(view!!.findViewById<LinearLayout>(R.id.llPairing))
                    getGoogleAnalyticsProvider().logEvent(
                            "select_preferred_driver"
                    )

                    // The scroll is posted with a 100 ms delay so the newly shown pairing section
                    // can be laid out first. Otherwise the scroll would stop short of it.
                    view!!.findViewById<ScrollView>(R.id.svOrderForm)
                            .postDelayed({
                                view!!.findViewById<ScrollView>(R.id.svOrderForm)
                                        .fullScroll(View.FOCUS_DOWN)
                            }, 100)
                } else {
                    setReadyToSubmit(true)
                    Utils.hideView(view!!.findViewById<LinearLayout>(R.id.llPairing))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** Prepare Vendor List
     * This function will prepare the vendor options.
     * */
    private fun setupVendorList() {
        // Set the vendor list to the vendor options.
        val vendorOptions = mainActivity!!.getVendorOptions()
        // This list uses the vendor options as returned, without the per-vehicle copies made by
        // selectVendors.
        pickupAdapter = VendorAdapter(vendorOptions)
        // Now prepare the linear layout manager for the listview
        layoutManager = ListLinearLayoutManager(
                activity!!,
                LinearLayoutManager.HORIZONTAL,
                false
        )
        // pickup items list view
        view!!.findViewById<RecyclerView>(R.id.rvVendorList)
                .layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvVendorList)
                .setHasFixedSize(false)
        view!!.findViewById<RecyclerView>(R.id.rvVendorList)
                .adapter = pickupAdapter

        // Ivorian users see the amount followed by the currency, and everyone else sees the
        // currency first. Both branches require selectedVendor to be non-null.
        if (Utils.isUserIvorian(requireContext())) {
            view!!.findViewById<TextView>(R.id.tvPrice).text = String.format(
                    "%s %s",
                    totalCost(mainActivity!!.getVendorOptions()).toString(), selectedVendor!!.currency
            )
        } else {
            view!!.findViewById<TextView>(R.id.tvPrice).text = String.format(
                    "%s %s",
                    selectedVendor!!.currency, totalCost(
                        mainActivity!!.getVendorOptions())
                            .toString()
            )
        }

    }

    /**
     * Repeats each vendor once per vehicle, so a vendor with numberOfVehicles = 3 appears three
     * times. A vendor with zero or fewer is still added once. The vendorOptions field is cleared
     * and refilled, and that same list is both stored and returned.
     */
    private fun selectVendors(vendors: ArrayList<VendorOptionItem>) : ArrayList<VendorOptionItem>{
        vendorOptions.clear()
        vendors.forEach {
            if (it.numberOfVehicles > 0) {
                for (j in 0 until it.numberOfVehicles) {
                    vendorOptions.add(it)
                }
            } else vendorOptions.add(it)
        }
        StorageUtils.saveSelectedVendors(vendorOptions)
        return vendorOptions
    }

    /** Way Point Notes Adapter
     * This method will be used to manage the recycler list that holds
     * the notes for each waypoint.
     */
    private fun setupWayPointNotes() {
        val waypoints = ArrayList<LocationItem>()
        val notes = ArrayList<String>()
        // Every selected location gets an empty note, including the first, but only locations
        // after the first become waypoints. For 3 locations the notes list has 3 entries and the
        // adapter has 2 waypoints. Saving here resets any notes stored earlier.
        for (i in 0..mainActivity!!.getSelectedLocations().size - 1) {
            notes.add("")
            if (i > 0) waypoints.add(mainActivity!!.getSelectedLocations().get(i))
        }
        StorageUtils.saveWayPointNotes(notes)
        // Set the waypoints notes list view to the selected
        // waypoints but ignore the first
        // one because it is the source.
        instructionsAdapter = WayPointNotesAdapter(waypoints)
        // Now prepare the linear layout manager for the listview
        layoutManager2 = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .layoutManager = layoutManager2
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .setHasFixedSize(false)
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .adapter = instructionsAdapter
    }

    /**
     * Show additional instructions
     */
    private fun showAdditionalInstructions() {
        if (additinalInstructions.isNotEmpty()) {
            // Raises the countdown from the default 15000 ms to 20000 ms whenever there are
            // instructions to read.
            countDownMillis = 20000
            view!!.findViewById<TextView>(R.id.tvNotesTitle).gone()
            // Cleared first so that calling this again does not stack duplicate instruction views.
            view!!.findViewById<LinearLayout>(R.id.llAdditionalInstructions)
                    .removeAllViews()
            for (instructions in additinalInstructions) {
                val additionalInstructionsView = layoutInflater.inflate(
                        R.layout.layout_hakikisha_additional_instructions,
                        view!!.findViewById<LinearLayout>(R.id.llAdditionalInstructions),
                        false
                )
                // The first instruction is titled as the pick-up, and all later ones as drop-offs.
                if (additinalInstructions.indexOf(instructions) == 0) {
                    additionalInstructionsView.findViewById<TextView>(R.id.tv_notes_title).text = String.format(
                            getString(R.string.text_pick_up_instructions),
                            instructions.placeName
                    )
                } else {
                    additionalInstructionsView.findViewById<TextView>(R.id.tv_notes_title).text = String.format(
                            getString(R.string.text_drop_off_intructions),
                            instructions.placeName
                    )
                }
                additionalInstructionsView.findViewById<TextView>(R.id.tv_notes_desc).text = instructions.notes

                // The phone row is shown only when a recipient phone is present. An empty string
                // leaves the row as the layout defines it.
                if (instructions.recipientPhone != "") {
                    additionalInstructionsView.findViewById<LinearLayout>(R.id.ll_notes_phone).show()
                    additionalInstructionsView
                            .findViewById<TextView>(R.id.tv_notes_phone)
                            .text = instructions.recipientPhone
                }
                view!!.findViewById<LinearLayout>(R.id.llAdditionalInstructions)
                        .addView(additionalInstructionsView)
            }
        }
    }

    /** Carrier Type Adapter
     * This method will be used to manage the recycler list that contains
     * the selected vendors and their carrier types.
     */
    private fun setupCarrierTypeSelector() {
        val vendors = selectVendors(mainActivity!!.getVendorOptions())

        // Now check whether vendor ids 1 and 2 are among the selected vendors.
        val distinctVendors = HashMap<Any, Any>()
        // Collects each vendor id once, however many vehicle copies the expanded list holds.
        vendors.forEachIndexed { index: Int, vendorOptionItem: VendorOptionItem ->
            if (!distinctVendors.containsKey(vendorOptionItem.vendorId)) {
                distinctVendors[vendorOptionItem.vendorId] = true;
            }
        }
        // The stored carrier type selection status is true only when neither vendor id 1 nor 2 is
        // present. It is false if either one is.
        if (!distinctVendors.containsKey(1) && !distinctVendors.containsKey(2)) {
            StorageUtils.saveCarrierTypeSelectionStatus(true)
        } else {
            StorageUtils.saveCarrierTypeSelectionStatus(false)
        }

        carrierTypeAdapter = VendorAdapter2(mainActivity!!, vendors, analytics)
        carrierTypeLayoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .layoutManager = carrierTypeLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .setHasFixedSize(false)
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .adapter = carrierTypeAdapter
    }

    private fun updateDelayInformation() {
        // Check if the delay is enabled.
        if (selectedVendor != null && selectedVendor?.vendorId == 1) {
            // The delay panel is shown only for vendor id 1 with delayStatus true and a non-null
            // delayMessage. Every other case hides it. A null delayStatus on vendor 1 throws here.
            if (selectedVendor?.delayStatus!!) {
                // Enable the delay information UI and display the delay message.
                if (selectedVendor != null && selectedVendor!!.delayMessage != null) {
                    view!!.findViewById<LinearLayout>(R.id.ll_delay_information).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_delay_message).text = selectedVendor!!.delayMessage
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_delay_information).visibility = View.GONE
                }
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_delay_information).visibility = View.GONE
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_delay_information).visibility = View.GONE
        }
    }

    private fun startOrSkipCountdown() {
        if (countdownEnabled) countDownTimer.start() else {
            startCountDown()
        }
    }

    /** Display Intermediary Stops
     * This method will display the intermediate stops, if there are any.
     */
    private fun showDestinations() {
        view!!.findViewById<LinearLayout>(R.id.llDestinations)
                .removeAllViews()
        val stopovers = mainActivity?.getSelectedLocations()
        if (stopovers != null) {
            // Walks indexes 1 to size - 1, skipping the first location as the pickup point. With
            // zero or one location the range 2..size is empty and no rows are added.
            for (i in 2..stopovers.size) {
                val destinationName = stopovers[i - 1].placeName
                val destinationView = LayoutInflater.from(requireActivity()).inflate(
                        R.layout.layout_order_confirmation_destinations,
                        view!!.findViewById<LinearLayout>(R.id.llDestinations),
                        false
                )
                // The place name doubles as the tag, so the findViewWithTag check below adds only
                // one row per name. Two stops with the same name show as a single row.
                destinationView.tag = destinationName
                destinationView.findViewById<TextView>(R.id.tvDestinationName).text = destinationName
                // Make sure that there isn't already a destination with the same name in the list of destinations.
                if (view!!.findViewById<LinearLayout>(R.id.llDestinations).findViewWithTag<View>(destinationName) == null) view!!.findViewById<LinearLayout>(R.id.llDestinations).addView(
                        destinationView)
            }
        }
    }
}
