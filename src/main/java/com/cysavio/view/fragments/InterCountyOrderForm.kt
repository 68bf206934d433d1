/*
 * Collects the details of an inter-county delivery order for one vendor and turns them into a JSON
 * order that is handed to InterCountyConfirmSheet. setVendor must run after the view exists: it
 * parses the vendor's interCountyInfo JSON and, unless preserveState is set, fills the pick-up and
 * destination spinners and seeds the price from the vendor cost. Selections in the delivered-type,
 * parcel-weight, pick-up and destination spinners call toggle methods that add and subtract costs
 * on the shared totalPrice and estimate counters. Each toggle then refreshes the price rows.
 * validateAndSubmit checks the selections in a fixed order before assembling the order JSON, and
 * onOrderConfirmed zeroes the counters for the next order.
 */
package com.cysavio.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.CostPerKg
import com.cysavio.model.CrossCountyPickUpDropOffPrice
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_inter_county_orders.*
import timber.log.Timber
import java.util.ArrayList
import java.util.Date

class InterCountyOrderForm : Fragment(), View.OnClickListener {

    /**
     * Running total shown to the user: vendor cost plus extra-weight cost plus the current pick-up
     * and destination prices; each toggle must subtract what it added earlier or the sum drifts.
     */
    private var totalPrice = 0
    /**
     * Vendor cost plus extraWeightCost only; initialisePrice recovers the previous vendor cost as
     * estimate minus extraWeightCost, so both fields must change together.
     */
    private var estimate = 0
    /**
     * Cost of weight above the vendor's included max_weight, kept separately so resetExtraWeight
     * can take exactly this amount back out of estimate and totalPrice.
     */
    private var extraWeightCost = 0
    private var pickUpInstructionsAdded = false
    private var recipientInfoAdded = false
    /**
     * Recipient entry taken out of additionalInstructions by removeRecipientContact;
     * addRecipientInfo builds recipient_info from it.
     */
    private var recipientContact: AdditionalInstructionsModel? = null
    private var mainActivity: MainActivity? = null
    private var vendorOption: VendorOptionItem? = null
    /**
     * Parsed copy of the vendor's interCountyInfo string; keys read here include
     * pickup_deliveries, destination_deliveries, partner_delivery_available, max_weight,
     * cost_per_kg and the two collection-centre objects.
     */
    private var interCountyInfo: JsonObject? = null
    private var pickUpPrice: CrossCountyPickUpDropOffPrice? = null
    private var destinationPrice: CrossCountyPickUpDropOffPrice? = null
    /**
     * When true, setVendor skips rebuilding the spinners and re-seeding the price, so a cancelled
     * order's selections and totals stay in place.
     */
    private var preserveState = false
    private val pickUpOptions = mutableListOf<String>()
    private val destinationOptions = mutableListOf<String>()
    private val additionalInstructions = mutableListOf<AdditionalInstructionsModel>()
    private val parcelWeights = ArrayList<String>()
    /**
     * Vendor ids for which the required marker is shown and for which validateAndSubmit also
     * rejects an empty delivered-type text.
     */
    private val partnerVendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19 , 20 ,25,26)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout holds the synthetic views used below; none of them can be touched before this
        // inflation.
        return inflater.inflate(R.layout.fragment_inter_county_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and the delivered-type spinner are set up here; setVendor relies on
        // mainActivity having been assigned by this call.
        setupViews()
    }

    private fun setupViews() {
        // Every later adapter creation uses mainActivity!!, so the host activity has to be a
        // MainActivity.
        mainActivity = (activity as MainActivity?)
        iv_back_to_enter_locations.setOnClickListener(this)
        ll_additional_instructions.setOnClickListener(this)
        ll_recipient_information.setOnClickListener(this)
        tvInterCountyPickUpTime.setOnClickListener(this)
        btn_place_order.setOnClickListener(this)
        // Only the delivered-type spinner is built here; the pick-up and destination spinners need
        // interCountyInfo and are built from setVendor.
        setupDeliveredTypeSpinner()
    }

    private fun setupDeliveredTypeSpinner() {
        val spinnerOptions = resources.getStringArray(R.array.cross_county)
        val spinnerArrayAdapter = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_cross_county_spinner_item,
            spinnerOptions.toList()
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spDeliveredType.adapter = spinnerArrayAdapter
        spDeliveredType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the prompt and 1 is the non-parcel choice; both hide the weight
                // row. Position 2 shows it, and validateAndSubmit treats an entry containing "a
                // parcel" as a parcel.
                when (position) {
                    0 -> {
                        toggleParcelWeight(false)
                    }
                    1 -> {
                        // Switching away from a parcel takes any extra-weight charge back out of
                        // estimate and totalPrice before the weight row is hidden.
                        updateWeightCost(0, false)
                        toggleParcelWeight(false)
                    }
                    2 -> {
                        toggleParcelWeight()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }


    }

    private fun setupParcelWeightSpinner() {
        // The list is refilled on every call, so repeated toggles do not pile up duplicate weight
        // entries.
        if (parcelWeights.isNotEmpty()) parcelWeights.clear()

        val spinnerOptions = resources.getStringArray(R.array.parel_weight)
        parcelWeights.addAll(spinnerOptions)
        val spinnerArrayAdapter = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_cross_county_spinner_item,
            parcelWeights.toList()
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spParcelWeight.adapter = spinnerArrayAdapter
        spParcelWeight.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions map to 5, 10 and 15 kg; addApproximateWeight repeats the same mapping,
                // so both must change together if the weight array changes.
                when (position) {
                    0 -> {
                        // The prompt entry only removes an earlier extra-weight charge;
                        // showPrice=false returns right after resetExtraWeight.
                        updateWeightCost(0, false)
                    }
                    1 -> {
                        updateWeightCost(5)
                    }
                    2 -> {
                        updateWeightCost(10)
                    }
                    3 -> {
                        updateWeightCost(15)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }


    }

    private fun setupPickUpSpinner() {
        // Clearing first keeps the two fixed entries at positions 0 and 1 when setVendor runs
        // again for another vendor.
        if (pickUpOptions.isNotEmpty()) pickUpOptions.clear()
        loadPickUpOptions()
        val spinnerArrayAdapter = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_cross_county_spinner_item,
            pickUpOptions
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spPickupType.adapter = spinnerArrayAdapter
        spPickupType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the prompt, 1 is taking the parcel to the nearest collection
                // centre, and every later position is a vendor pick-up, which shows the rider
                // instructions and its price.
                when {
                    position == 0 -> {
                        toggleNearestCentre(false)
                        toggleRiderInstructions(false)
                        togglePickUpPrice(false)
                    }
                    position == 1 -> {
                        toggleNearestCentre()
                        toggleRiderInstructions(false)
                        togglePickUpPrice(false)
                    }
                    position >= 2 -> {
                        toggleNearestCentre(false)
                        toggleRiderInstructions()
                        // togglePickUpPrice finds the vendor by matching the selected text, so
                        // position n does not have to line up with pickup_deliveries index n-2.
                        togglePickUpPrice()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Called from outside once a schedule time is chosen; time must not be null because of the !!.
     */
    fun setScheduleTime(time: Date?) {
        // The primary text colour replaces the hint look of the placeholder text set in
        // setVendorDetails.
        tvInterCountyPickUpTime.text = DateTimeUtils.formatOrderFormEtaTime(time!!)
        tvInterCountyPickUpTime.setTextColor(resources.getColor(R.color.colorPrimaryText))
    }

    private fun loadPickUpOptions() {
        // These two fixed entries come before any vendor entries, which is why the pick-up
        // listener treats positions 0 and 1 specially.
        pickUpOptions.add(getString(R.string.text_select))
        pickUpOptions.add(getString(R.string.text_take_to_the_nearest_collection_center))
        // Each vendor entry puts the lower-cased vendor_name into the option text;
        // selectPickUpDelivery later finds the vendor again by a substring match on that
        // lower-cased name.
        interCountyInfo?.get("pickup_deliveries")?.let { jsonArray ->
            val maxIndex = jsonArray.asJsonArray.size()
            for (element in 0 until maxIndex) {
                val deliveryItem = jsonArray.asJsonArray[element].asJsonObject
                val pickTitle = String.format(
                    getString(R.string.text_like_vendor_to_pick_at),
                    deliveryItem["vendor_name"].asString.toLowerCase(),
                    getFirstPlaceName()
                )
                pickUpOptions.add(pickTitle)
            }
        }

    }

    /**
     * Returns the first selected location's place name, or an empty string when there are no
     * locations or the name is null.
     */
    private fun getFirstPlaceName(): String {
        val locations = mainActivity?.selectedLocations
        return if (!locations.isNullOrEmpty())
            locations[0].placeName ?: ""
        else ""
    }


    /**
     * With more than two selected locations there is no single destination, so the text is blank;
     * otherwise the second location is used as the destination.
     */
    private fun getDestinationPlaceName(): String {
        return if (mainActivity?.selectedLocations?.size!! > 2) {
            ""
        } else {
            mainActivity?.selectedLocations?.get(1)?.placeName.toString()
        }
    }

    private fun setVendorDetails(vendorOption: VendorOptionItem?) {
        tvVendorName.text = vendorOption?.vendorName
        tvPrice.text =
            String.format(getString(R.string.text_bid_price_prompt))
        tvInterCountyPickUpTime.text = getString(R.string.text_as_soon_as_possible)
    }

    private fun setupDestinationOptions() {
        val isDestinationAvailable = interCountyInfo?.getAfterCheck("partner_delivery_available")?.asBoolean
        val destinationPartnersList = interCountyInfo?.getAfterCheck("destination_deliveries")

        // Three cases from two inputs. With no partner flag and no vendor list, only the
        // collection-centre address is shown. With no partner flag and a vendor list, the spinner
        // lists vendors. With the flag set, the spinner offers delivery to the destination place.
        // The !! requires the flag to resolve to a non-null value.
        if (!isDestinationAvailable!! && destinationPartnersList == null) {
            llDestinationCollectionCentre.show()
        } else if (!isDestinationAvailable && destinationPartnersList != null) {
            llDestinationCollectionCentre.gone()
            llDestinationDeliveryOptions.show()
            setupDestinationSpinner(true)
        } else if (isDestinationAvailable) {
            llDestinationCollectionCentre.gone()
            llDestinationDeliveryOptions.show()
            setupDestinationSpinner(false)
        }
    }


    /**
     * hasOtherPartners is true when the spinner lists destination_deliveries vendors, and false
     * when it offers the single delivered-to-destination entry.
     */
    private fun setupDestinationSpinner(hasOtherPartners: Boolean) {
        // Cleared on each call so positions 0 and 1 are always the prompt and the
        // collection-centre choice.
        destinationOptions.clear()
        destinationOptions.add(getString(R.string.text_select))
        destinationOptions.add(getString(R.string.text_from_a_collection_center_near_you))

        try {
            if (hasOtherPartners) {
                interCountyInfo?.getAfterCheck("destination_deliveries")?.let { jsonArray ->
                    for (item in jsonArray.asJsonArray) {
                        val deliveryItem = item.asJsonObject
                        val deliveryOption = CrossCountyPickUpDropOffPrice(deliveryItem)
                        val deliveryOptionTitle = String.format(
                            getString(R.string.text_have_vendor_deliver_package),
                            deliveryOption.vendorName?.toLowerCase()
                        )
                        destinationOptions.add(deliveryOptionTitle)
                    }
                }
            } else {
                val pickDestinationTitle = String.format(
                    getString(R.string.text_have_package_delivered_to),
                    getDestinationPlaceName()
                )
                destinationOptions.add(pickDestinationTitle)
            }
        } catch (e: Exception) {
            // On any parsing error the delivered-to-destination entry is still added, so the
            // spinner always has at least one choice after the two fixed ones; vendor entries
            // added before the failure remain.
            Timber.e(e)
            val pickDestinationTitle = String.format(
                getString(R.string.text_have_package_delivered_to),
                getDestinationPlaceName()
            )
            destinationOptions.add(pickDestinationTitle)
        }


        val spinnerArrayAdapter = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_cross_county_spinner_item,
            destinationOptions
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spDestinationDeliveries.adapter = spinnerArrayAdapter
        spDestinationDeliveries.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                when {
                    // Position 0 hides both the centre and the delivery price; position 1 shows
                    // the destination collection centre and drops any chosen delivery price from
                    // the total.
                    position == 0 -> {
                        llDestinationCollectionCentre.gone()
                        toggleDestinationPrice(false)
                    }
                    position == 1 -> {
                        llDestinationCollectionCentre.show()
                        toggleDestinationPrice(false)
                    }
                    position >= 2 -> {
                        llDestinationCollectionCentre.gone()
                        // A destination price is only looked up for the vendor list; the
                        // delivered-to-destination entry leaves any earlier destinationPrice
                        // untouched.
                        if (hasOtherPartners) toggleDestinationPrice()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun selectDestinationDelivery() {
        // Scans destination_deliveries for the first vendor whose lower-cased name appears in the
        // selected spinner text; break stops at that first match.
        val deliveries = interCountyInfo?.get("destination_deliveries")?.asJsonArray
        deliveries?.let { items ->
            for (index in 0 until items.size()) {
                val deliveryItem = items[index].asJsonObject
                val spinnerOption = spDestinationDeliveries.selectedItem.toString()
                val vendorName = deliveryItem["vendor_name"].asString
                if (spinnerOption.contains(vendorName.toLowerCase())) {
                    // The old destination cost is taken out before the new one is added, so
                    // switching vendors replaces the charge. For example, going from a 300 to a
                    // 450 delivery raises the total by 150.
                    destinationPrice?.let { price -> totalPrice -= price.cost }
                    destinationPrice = CrossCountyPickUpDropOffPrice(deliveryItem)
                    totalPrice += destinationPrice!!.cost
                    updateDeliveryPrice()
                    break
                }
            }
        }
    }

    private fun selectPickUpDelivery() {
        // Same first-match-by-name search as selectDestinationDelivery, but it only stores the
        // price; togglePickUpPrice does the total arithmetic.
        val deliveries = interCountyInfo?.get("pickup_deliveries")?.asJsonArray
        deliveries?.let { items ->
            for (index in 0 until items.size()) {
                val deliveryItem = items[index].asJsonObject
                val spinnerOption = spPickupType.selectedItem.toString()
                val vendorName = deliveryItem["vendor_name"].asString
                if (spinnerOption.contains(vendorName.toLowerCase())) {
                    pickUpPrice = CrossCountyPickUpDropOffPrice(deliveryItem)
                    break
                }
            }
        }
    }

    /**
     * show=true looks up the selected vendor and shows its price row; show=false hides the row,
     * takes the stored cost back out of totalPrice and clears destinationPrice.
     */
    private fun toggleDestinationPrice(show: Boolean = true) {
        if (show) {
            selectDestinationDelivery()
            destinationPrice?.let { deliveryItem ->
                TransitionManager.beginDelayedTransition(llPricesContainer)
                llDeliveryPrice.show()
                tvDeliveryPriceTitle.text =
                    String.format(getString(R.string.text_delivery_estimate), deliveryItem.vendorName)
                tvDeliveryPrice.text =
                    "${deliveryItem.currency} ${deliveryItem.cost}"
            }

        } else {
            llDeliveryPrice.gone()
            destinationPrice?.let { price -> totalPrice -= price.cost }
            destinationPrice = null
            updateDeliveryPrice()
        }
    }

    private fun togglePickUpPrice(show: Boolean = true) {
        if (show) {
            // A previously chosen pick-up price is replaced, not added on top
            pickUpPrice?.let { price -> totalPrice -= price.cost }
            // If no vendor name matches, pickUpPrice keeps its previous value, so the old price is
            // added back in the block below.
            selectPickUpDelivery()
            pickUpPrice?.let { deliveryItem ->
                llPickUpPrice.show()
                tvPickUpTitle.text =
                    String.format(getString(R.string.text_pick_up_title), deliveryItem.vendorName)
                tvPickUpPrice.text = "${deliveryItem.currency} ${deliveryItem.cost}"
                totalPrice += deliveryItem.cost
                updateTotal()
            }

        } else {
            llPickUpPrice.gone()
            pickUpPrice?.let { deliveryItem ->
                if (totalPrice != 0) totalPrice -= deliveryItem.cost
                updateTotal()
            }
            // Cleared after the subtraction so a later show=true does not subtract the same cost a
            // second time.
            pickUpPrice = null
        }
    }

    private fun toggleParcelWeight(show: Boolean = true) {
        // The weight spinner is rebuilt on every toggle, so its selection goes back to the first
        // entry whether the row is shown or hidden.
        setupParcelWeightSpinner()
        if (show) {
            llParcelWeight.show()
        } else {
            llParcelWeight.gone()
        }
    }

    /**
     * The extra weight is charged only when the chosen kg exceeds max_weight. For example, with
     * max_weight 5, 15 kg picked and a cost_per_kg value of 50, extraWeightCost is (15-5)*50 =
     * 500, and both estimate and totalPrice rise by 500.
     */
    private fun updateWeightCost(extraWeight: Int, showPrice: Boolean = true) {
        try {
            if (!showPrice) {
                resetExtraWeight()
                return
            }
            // The earlier charge is removed first, so moving from 15 kg to 10 kg replaces the
            // charge instead of stacking both.
            resetExtraWeight()
            val maximumIncludeWeight = interCountyInfo?.get("max_weight")?.asInt!!
            // At or below the included weight nothing is added; resetExtraWeight has already
            // cleared any earlier charge.
            if (extraWeight > maximumIncludeWeight) {
                val pricePerKg = interCountyInfo?.get("cost_per_kg")?.asJsonObject?.let { cost -> CostPerKg(cost) }
                extraWeightCost = (extraWeight - maximumIncludeWeight) * pricePerKg?.value!!
                estimate += extraWeightCost
                totalPrice += extraWeightCost
                toggleEstimate()
                updateTotal()
            }
        } catch (e: Exception) {
            // A missing max_weight or cost_per_kg throws inside this try and is only logged, so
            // the price stays without any extra-weight charge.
            Timber.e(e)
        }
    }


    private fun toggleRiderInstructions(show: Boolean = true) {
        if (show) {
            llRiderPickUpInstructions.show()
            // The instruction text names the first selected location as the pick-up point.
            tvRiderPickUpIntstruction.text = String.format(
                resources.getString(R.string.text_pickup_instructions),
                getFirstPlaceName()
            )
        } else {
            llRiderPickUpInstructions.gone()
        }
    }

    private fun toggleNearestCentre(show: Boolean = true) {
        if (show) {
            llNearestCollectionCentre.show()
            val nearestCentre =
                if (interCountyInfo != null && interCountyInfo?.get("pickup_collection_center") != null)
                    interCountyInfo?.get("pickup_collection_center")?.asJsonObject
                else null
            // Shows the pick-up collection centre's address, or no text when
            // pickup_collection_center is absent.
            tvNearestCollectionCentre.text = nearestCentre?.get("address")?.asString
        } else {
            llNearestCollectionCentre.gone()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initialisePrice() {
        // The previous vendor cost is replaced rather than added, so calling setVendor again
        // without onOrderConfirmed does not add a vendor cost twice.
        val previousVendorCost = estimate - extraWeightCost
        // Worked case: the first call, with estimate 0 and extra 0, sets an estimate of 1000 for a
        // cost of 1000 and adds 1000 to the total. A later call with cost 1200 and estimate 1000
        // adds only 200.
        estimate = vendorOption?.cost!! + extraWeightCost
        totalPrice += vendorOption?.cost!! - previousVendorCost
        toggleEstimate()
    }

    @SuppressLint("SetTextI18n")
    private fun updateDeliveryPrice() {
        // A destination price of zero or no price hides the delivery row, but updateTotal still
        // runs so the total reflects the latest change.
        destinationPrice?.let { price ->
            if (price.cost > 0) {
                llDeliveryPrice.show()
                tvDeliveryPriceTitle.text = String.format(
                    getString(R.string.text_have_vendor_deliver_to),
                    price.vendorName,
                    getDestinationPlaceName()
                )
            } else {
                llDeliveryPrice.gone()
            }
        } ?: run {
            llDeliveryPrice.gone()
        }
        updateTotal()
    }


    @SuppressLint("SetTextI18n")
    private fun updateTotal() {
        // A total of zero or below hides the whole prices container instead of showing a zero
        // amount.
        if (totalPrice > 0) {
            llPricesContainer.show()
            // trim drops the leading space when no user currency is available.
            tvTotalEstiimate.text = "${StorageUtils.user?.defaultCurrency ?: ""} $totalPrice".trim()
        } else {
            llPricesContainer.gone()
        }
    }

    private fun toggleEstimate(show: Boolean = true) {
        if (show) {
            llInterCountyEstimate.show()
            tvInterCountyEstimate.text = "${StorageUtils.user?.defaultCurrency ?: ""} $estimate".trim()
        } else {
            llInterCountyEstimate.gone()
        }
    }

    private fun resetExtraWeight() {
        // Does nothing when no extra weight is charged, so calling it twice in a row is harmless.
        if (extraWeightCost != 0) {
            estimate -= extraWeightCost
            totalPrice -= extraWeightCost
            extraWeightCost = 0
            toggleEstimate()
            updateTotal()
        }
    }


    override fun onClick(v: View?) {
        // Views are compared by instance against the synthetic view properties of this layout.
        when (v) {
            iv_back_to_enter_locations -> {
                goBackFromSheet()
            }
            ll_additional_instructions -> {
                showPickUpInstructionsSheet()
            }
            ll_recipient_information -> {
                showRecipientContactSheet()
            }
            btn_place_order -> {
                validateAndSubmit()
            }
            tvInterCountyPickUpTime -> {
                // The date picker is opened for the current vendor's id; the chosen time comes
                // back through setScheduleTime.
                mainActivity?.bottomSheetUtils?.scheduleFragment
                    ?.showDatePicker(vendorOption?.vendorId)
            }
        }
    }

    fun setVendor(vehicle: VendorOptionItem) {
        vendorOption = vehicle

        // A vendor without interCountyInfo keeps the previously parsed JSON instead of clearing
        // it.
        if (vehicle.interCountyInfo != null) {
            interCountyInfo = JsonParser().parse(vehicle.interCountyInfo).asJsonObject
        }

        if (!preserveState) {
            mainActivity?.bottomSheetUtils?.scheduleFragment?.loadInitialSchedule()
            setVendorDetails(vehicle)
            setupPickUpSpinner()
            showCollectionCentre(interCountyInfo)
            // initialisePrice must run before setupDestinationOptions, and both rely on
            // interCountyInfo parsed above.
            initialisePrice()
            setupDestinationOptions()
        }
        // The required marker is updated on every call, even when preserveState skips the rest of
        // the setup.
        if(partnerVendorIds.contains(vendorOption?.vendorId)){
            Utils.showView(required_txt)
        } else{
            Utils.hideView(required_txt)
        }
    }

    private fun showCollectionCentre(info: JsonObject?) {
        // Reads the destination collection centre address; getDestinationCollectionCentre later
        // returns whatever text this leaves in the view.
        val collectionCentre =
            if (info != null && info["destination_collection_center"] != null)
                info["destination_collection_center"].asJsonObject
            else null
        tvCollectionCentre.text = collectionCentre?.get("address")?.asString
    }

    /**
     * Exposes the destination spinner so callers can read what was selected.
     */
    fun getDestinationOptionSpinner() = spDestinationDeliveries

    fun getPickUpTypeSpinner() = spPickupType

    fun onOrderCancelled() {
        // Closes this sheet first, then reopens the enter-locations sheet so the user can start
        // again.
        mainActivity?.bottomSheetUtils?.processBackPress()
        mainActivity?.bottomSheetUtils?.showEnterLocationsBottomSheet()
    }

    private fun goBackFromSheet() {
        mainActivity?.bottomSheetUtils?.processBackPress()
    }

    private fun showPickUpInstructionsSheet() {
        AdditionalInstructionsSheet.newInstance(
            "pick_up",
            additionalInstructions, false, -1
        ).show(childFragmentManager, "additonal_intructions")

        // The callback is a shared property on AdditionalInstructionsSheet, so each sheet opened
        // from here replaces the handler the other one set.
        AdditionalInstructionsSheet.callback = { addedInstructionsList, hasAddress, _ ->
            additionalInstructions.clear()
            additionalInstructions.addAll(addedInstructionsList)

            if (hasAddress) {
                // The flag only ever becomes true here; onOrderConfirmed is the only place in this
                // class that resets it.
                pickUpInstructionsAdded = hasAddress
                TransitionManager.beginDelayedTransition(llRiderPickUpInstructions)
                llPickUpItstructionsAdded.show()
            }
        }

    }

    private fun showRecipientContactSheet() {
        // Both sheets receive the same additionalInstructions list; it reaches them without the
        // recipient entry, which removeRecipientContact moved into recipientContact.
        AdditionalInstructionsSheet.newInstance(
            "recipient_contact_info",
            additionalInstructions, false, -1
        ).show(childFragmentManager, "recipient_contact_info")

        // The recipient entry is pulled out of the list right after refilling it, so
        // addPickUpInstructions never sends it as a pick-up waypoint.
        AdditionalInstructionsSheet.callback = { addedInstructionsList, _, hasRecipient ->
            additionalInstructions.clear()
            additionalInstructions.addAll(addedInstructionsList)
            removeRecipientContact()
            if (hasRecipient) {
                // recipientInfoAdded is the gate validateAndSubmit checks before it builds the
                // order.
                recipientInfoAdded = hasRecipient
                TransitionManager.beginDelayedTransition(ll_recipient_contact_details)
                llRecipientContactsAdded.show()
            }
        }

    }

    private fun validateAndSubmit() {
        // For partner vendors, an empty delivered-type text marks the load-type field and stops
        // the submit.
        if ((partnerVendorIds.contains(vendorOption?.vendorId) ) && spDeliveredType.selectedItem.toString().isEmpty()) {
            etLoadType.error = getString(R.string.please_fill_this_field)
            requireContext().toast(getString(R.string.error_what_to_deliver))
            return
        }
        // The checks run in order: what to deliver, the parcel weight if it is a parcel, the
        // pick-up mode, the recipient, then the destination mode. The first failure shows a toast
        // and returns.
        if (spDeliveredType.selectedItemPosition == 0) {
            mainActivity?.toast(getString(R.string.text_please_select_what_you_want_delivered))
            return
        }
        val itemToDeliver = spDeliveredType.selectedItem
        // Parcel versus document is decided by the text "a parcel" in the selected entry, the same
        // test used by addPackageType and addApproximateWeight.
        if (itemToDeliver.toString().toLowerCase().contains("a parcel")) {
            if (spParcelWeight.selectedItemPosition == 0) {
                mainActivity?.toast(getString(R.string.text_please_select_weight_of_your_parcel))
                return
            }
        }
        if (spPickupType.selectedItemPosition == 0) {
            mainActivity?.toast(getString(R.string.text_please_select_how_you_want_your_package_to_be_picked))
            return
        }
        if (!recipientInfoAdded) {
            mainActivity?.toast(getString(R.string.text_please_enter_recipient_information))
            return
        }

        // The partner flag must be present here because of the !!; when it is true the destination
        // spinner must be past its prompt.
        val hasOtherPartners = interCountyInfo?.get("partner_delivery_available")?.asBoolean!!
        if (hasOtherPartners && spDestinationDeliveries.selectedItemPosition == 0) {
            mainActivity?.toast(getString(R.string.text_please_select_how_you_want_your_package_delivered))
            return
        }

        // The order JSON is built only after every check above has passed, and it goes to the
        // confirm sheet instead of being sent from here.
        val orderJson = JsonObject()

        addPickUpDelivery(orderJson)
        addDestinationStatus(orderJson, hasOtherPartners)
        addPackageType(orderJson)
        addRecipientInfo(orderJson)
        addPickUpInstructions(orderJson)
        addApproximateWeight(orderJson)

        InterCountyConfirmSheet.newInstance(orderJson)
            .show(childFragmentManager, "inter-county")
    }

    private fun addApproximateWeight(orderJson: JsonObject) {
        // A parcel uses the chosen kg; anything else sends the vendor's max_weight, which can be
        // null if that key is missing.
        var weight: Int? = 0
        if (spDeliveredType.selectedItem.toString().toLowerCase().contains("a parcel")) {
            weight = when (spParcelWeight.selectedItemPosition) {
                1 -> 5
                2 -> 10
                3 -> 15
                else -> 0
            }
        } else {
            weight = interCountyInfo?.getAfterCheck("max_weight")?.asInt
        }
        orderJson.addProperty("approximate_weight", weight)
    }

    private fun addPackageType(orderJson: JsonObject) {
        // Any choice without "a parcel" in its text is sent as DOCUMENT.
        orderJson.addProperty(
            "package_type",
            if (spDeliveredType.selectedItem.toString().toLowerCase()
                    .contains("a parcel")
            ) "PARCEL"
            else "DOCUMENT"
        )
    }

    private fun addDestinationStatus(orderJson: JsonObject, hasOtherPartners: Boolean) {
        val destinationOptions = interCountyInfo?.get("destination_deliveries")

        // Follows the same three cases as setupDestinationOptions. Only the vendor-list case sends
        // a pricing uuid, and only if a destination price was chosen.
        if (!hasOtherPartners && destinationOptions == null) {
            orderJson.addProperty("destination_delivery_status", false)
        } else if (!hasOtherPartners && destinationOptions != null) {
            orderJson.addProperty("destination_delivery_status", false)
            destinationPrice?.let {
                orderJson.addProperty("destination_pricing_uuid", it.id)
                // The first two cases send destination_delivery_status false; only the partner
                // case sends true.
                orderJson.addProperty("destination_delivery_mode", "RALMEDEX")
            }
        } else if (hasOtherPartners) {
            orderJson.addProperty("destination_delivery_status", true)
            orderJson.addProperty("destination_delivery_mode", "PARTNER")
        }
    }

    private fun addPickUpInstructions(orderJson: JsonObject) {
        val pickUpInstructions = JsonArray()
        // Each remaining instruction becomes one waypoint with notify always true; an empty list
        // still sends an empty pickup_waypoint_instructions array.
        if (additionalInstructions.isNotEmpty()) {
            for (item in additionalInstructions) {
                val instructionItem = JsonObject()
                instructionItem.addProperty("coordinates", item.coordinates)
                instructionItem.addProperty("name", item.placeName)
                instructionItem.addProperty("notes", item.notes)
                instructionItem.addProperty("recipient_phone", item.recipientPhone)
                instructionItem.addProperty("notify", true)
                instructionItem.addProperty("waypoint_id", item.waypointId)
                pickUpInstructions.add(instructionItem)
            }
        }
        orderJson.add("pickup_waypoint_instructions", pickUpInstructions)
    }


    /**
     * Returns the recipient entry captured by removeRecipientContact, not the instruction list.
     */
    fun getAdditionalInstructions() = recipientContact

    private fun removeRecipientContact() {
        // Only the first entry whose placeName starts with recipient_contact_info is taken. The
        // break is needed because removing from the list while iterating it would throw
        // ConcurrentModificationException on the next step.
        for (item in additionalInstructions) {
            if (item.placeName?.startsWith("recipient_contact_info") == true) {
                recipientContact = item
                additionalInstructions.remove(item)
                break
            }
        }
    }

    private fun addRecipientInfo(orderJson: JsonObject) {
        // The recipient's name is read from the notes field of the contact entry; with no contact,
        // no recipient_info key is added.
        recipientContact?.let { contact ->
            val recipientJson = JsonObject()
            recipientJson.addProperty("name", contact.notes)
            recipientJson.addProperty("phone_number", contact.recipientPhone)
            orderJson.add("recipient_info", recipientJson)
        }
    }

    private fun addPickUpDelivery(orderJson: JsonObject) {
        // pickup_delivery_status is true only when a vendor pick-up price is selected; the
        // collection-centre option sends false with no uuid.
        pickUpPrice?.let { price ->
            orderJson.addProperty("pickup_delivery_status", true)
            orderJson.addProperty("pickup_pricing_uuid", price.id)
        } ?: run {
            orderJson.addProperty("pickup_delivery_status", false)
        }

    }

    /**
     * Zeroes the counters and clears pickUpPrice and destinationPrice so the next setVendor seeds
     * the price again. recipientContact and the spinners are left as they are.
     */
    fun onOrderConfirmed() {
        // Setting preserveState to false makes the next setVendor rebuild the spinners and seed
        // the price from zero.
        preserveState = false
        totalPrice = 0
        pickUpPrice = null
        destinationPrice = null
        estimate = 0
        extraWeightCost = 0
        pickUpInstructionsAdded = false
        recipientInfoAdded = false
    }

    fun setOrderCancelled(preserve: Boolean) {
        // true keeps the current selections and totals for the next setVendor; false makes it
        // rebuild everything.
        preserveState = preserve
    }

    /**
     * Returns the selected delivered-type text as shown to the user, not the PARCEL or DOCUMENT
     * value sent in the order.
     */
    fun getPackageType() = spDeliveredType.selectedItem.toString()

    fun getDestinationCollectionCentre() = tvCollectionCentre.text.toString()

    /**
     * Reads the address straight from interCountyInfo, not from the view that toggleNearestCentre
     * fills.
     */
    fun getNearestCollectionCentre(): String {
        val nearestCentre =
            if (interCountyInfo != null && interCountyInfo?.get("pickup_collection_center") != null)
                interCountyInfo?.get("pickup_collection_center")?.asJsonObject
            else null
        return nearestCentre?.get("address")?.asString.toString()
    }
}
