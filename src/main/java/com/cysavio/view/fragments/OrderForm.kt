package com.cysavio.view.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import app.adapters.VendorAdapter
import app.adapters.CarrierTypeAdapter
import app.adapters.WayPointNotesAdapter
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.LocationItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.OrderTimeValidation
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.cysavio.view.views.ListLinearLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.travijuu.numberpicker.library.NumberPicker
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_order_form.*
import org.joda.time.DateTime
import org.json.JSONException
import timber.log.Timber

/**
 * This is the order form screen. It restores the stored vehicle type and pick-up time, shows the
 * ETA or schedule message, and shows the result of pairing a driver by number plate.
 *
 * Order form in the bottom sheet: binds the selected vendor, payment label, instructions and the
 * confirmation countdown. Many views are looked up through getCachedView by id.
 */
class OrderForm : Fragment(), View.OnClickListener {
    /**
     * Inflated from layout_order_form in onCreateView and returned as the fragment's view; other
     * code finds views through view, requireView or getCachedView instead of this field.
     */
    lateinit var rootView: View
    /**
     * lateinit and used from many listeners, so a listener that fires before it is assigned throws
     * UninitializedPropertyAccessException; it carries the event-name analytics calls such as
     * select_loaders and add_delivery_item.
     */
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Receives named events with property maps, such as "Go Back" and the dedicated
     * multi-destination vehicle type event; it is also passed to CarrierTypeAdapter.
     */
    lateinit var analytics: AnalyticsTracker
    /**
     * These three managers are only created inside setupVendorList, setupWayPointNotes and
     * setupCarrierTypeSelector, which run only on some onVendorSelected paths, so nothing else may
     * read them before those paths have run.
     */
    private lateinit var layoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var carrierTypeLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var wayPointNotesLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var vendorListAdapter: VendorAdapter
    private lateinit var carrierTypeAdapter: CarrierTypeAdapter
    private lateinit var instructionsAdapter: WayPointNotesAdapter
    /**
     * Filled by selectVendors with one entry per vehicle and returned to setupCarrierTypeSelector;
     * goBack clears it together with MainActivity's list.
     */
    private  val vendorOptions = arrayListOf<VendorOptionItem>()
    /**
     * setupViews fills it with closed, open and refrigerated, and configureVendorViews,
     * updateVehicleTypeLayout and updatePickUpLayout replace it for each vendor.
     * setupVehicleTypeSpinner builds its adapter from the current array, so setupPairingPrompt has
     * to run first; setupDestinationSection calls them in that order. The spinner positions used
     * by the carrier setters and submitOrder assume this array's order.
     */
    private lateinit var vehicleTypes: Array<String>
    private lateinit var massUnits: List<String>
    /**
     * Replaced as a whole by the AdditionalInstructionsSheet callbacks. showAdditionalInstructions
     * treats the first element as the pick-up entry. submitOrder passes the list on, and resetForm
     * clears it.
     */
    private var additionalInstructions: MutableList<AdditionalInstructionsModel> = ArrayList()
    /**
     * Gates showOrderConfirmation in validateAndContinue. The pairing spinner sets it false for
     * positions other than 0 and 2. It becomes true on a successful lookup, on spinner positions 0
     * and 2, and in handleBackPress, goBack and resetForm.
     */
    private var isDriverPaired: Boolean = false
    /**
     * True only while a number plate lookup started by startPairing is in flight. The plate
     * watcher keeps the clear icon hidden during that time, and the observer sets the flag back to
     * false.
     */
    private var isCardSelected: Boolean = false
    /**
     * Written only through setScheduleSelected from loadSizeWatcher. It is true once the load size
     * parses to a value within 18 to 33. For vendor 25, submitOrder stops with an error while it
     * is false.
     */
    private var isRecipientSet: Boolean = false
    /**
     * Exposed through isConfirmationShown. showOrderConfirmation and onVendorSelected set it
     * false, and handleBackPress sets it true.
     */
    private var confirmationShown: Boolean = false
    /**
     * Set by the drop-off instruction callback (and by setInputsLocked), read by showInstructions
     * to show the "added" row, and reset to false by enableOrderFields.
     */
    private var hasDropOffInstructions: Boolean = false
    /**
     * Pick-up counterpart of hasDropOffInstructions, set by the pick-up instruction callback and
     * reset by enableOrderFields.
     */
    private var hasPickUpInstructions: Boolean = false
    /**
     * Options of spPairing loaded from pairing_prompt_options. Positions 0 and 2 need no pairing,
     * and any other position shows the number plate section.
     */
    private lateinit var pairingPromptOptions: List<String>
    /**
     * Obtained from ViewModelProviders with the activity as owner, so it is the activity-scoped
     * OrderViewModel instance. It serves the running balance and number plate lookups, and both
     * calls are skipped through ?. while it is null.
     */
    private var dialogHelper: OrderViewModel? = null
    private var mainActivity: MainActivity? = null
    /**
     * Set only by onVendorSelected. Many methods dereference it or its fields with !!, so they
     * must not run before a non-null vendor has been selected.
     */
    private var selectedVendor: VendorOptionItem? = null
    // Vendors for which a description of what is delivered is required
    private val allowedVendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19, 20, 25, 26)
    /**
     * Reloaded from StorageUtils in updateTestAccountVisibility and updatePaymentMethod.
     * observeBalance updates its runningBalance and saves it back, and the payment and place-order
     * click paths dereference it with !!.
     */
    private var user: UserItem? = null
    /**
     * This starts as an empty item rather than null, so reads before pairing see blank fields.
     * resetForm sets it to null, so readers must handle both states.
     */
    private var driver: DriverItem? = DriverItem()
    /**
     * Taken from Utils.selectedPaymentCard on each updatePaymentMethod call. Only the first four
     * characters of its cardNumber are shown in the payment label.
     */
    private var card: CardItem? = null
    /**
     * Sent as "test_specs". It starts as a single space and is replaced only for test accounts
     * whose et_order_test field is non-empty, and the replaced text then stays for later
     * submissions from the same fragment instance.
     */
    private var testSpecs: String = " "
    /**
     * Set in refreshSummaryViews to the bike label for vendor 1 and to the vendor name otherwise,
     * then formatted into tvVendorTypeTitle.
     */
    private var dropOffDisplay: String? = ""
    /**
     * When non-null, validateAndContinue shows this text in place of the generic pairing prompt.
     */
    private var errorMessage: String? = null
    // Keeps the load size in a single-decimal form and flags values outside 18 to 33
    private val loadSizeWatcher = object: TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //DO Nothing
        }

        // Example: "20.5" parses to 20.5 and sets isRecipientSet. "2." parses to 2.0 and "40.0" to
        // 40.0, and both set the field error. The watcher detaches itself before editing the text,
        // so its own append and selection changes do not call back into this method.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try{
                // Empty text returns before anything else runs, so isRecipientSet keeps its
                // previous value and the field keeps its previous error.
                if(s == null || s.isEmpty()) return
                // A leading dot empties the field. The listener is still attached at this point,
                // so clear re-enters this method with empty text and returns at the check above.
                if(s.startsWith(".")){
                    etLoadSize.text.clear()
                }
                // Removed here and added back at the end, so that append and setSelection below do
                // not trigger nested onTextChanged calls.
                etLoadSize.removeTextChangedListener(this)
                // The load counts as invalid until the range check below proves otherwise.
                setScheduleSelected(this@OrderForm, false)
                val number = s.toString()
                if(number.contains(".")){
                    number.replace(".","")
                }
                // A single digit such as "2" becomes "2.". That text still gets the error, because
                // only text longer than one character reaches the range check.
                if(number.length == 1 && !number.contains(".")){
                    etLoadSize.append(".")
                }
                // toFloat throws NumberFormatException for text such as "1.2.", which lands in the
                // catch block.
                if(number.length > 1) {
                    val loadSize: Double = number.toFloat().toDouble()
                    // The range is inclusive at both ends, so 18.0 and 33.0 are both accepted.
                    if (loadSize in 18.0..33.0)
                        setScheduleSelected(this@OrderForm, true)
                    else
                        etLoadSize.error = getString(R.string.text_order_load_size_error)
                }
                else{
                    etLoadSize.error = getString(R.string.text_order_load_size_error)
                }
                // Puts the caret after the text the watcher was called with, so typing continues
                // at the end.
                etLoadSize.setSelection(number.length)
                etLoadSize.addTextChangedListener(this)
            }catch (ex: Exception){
                Timber.e(ex)
                etLoadSize.removeTextChangedListener(this)
                etLoadSize.addTextChangedListener(this)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // DO Nothing
        }
    }
    /**
     * Created in setupViews and shown when llPromoCode is clicked.
     */
    private var cardHelper: PromoBottomSheet? = null
    private var driverError: Boolean = false
    /**
     * Kept so that setupNumberPlateInput can remove the previous watcher before adding a new one.
     * Each onVendorSelected call for a destination order builds a new watcher, and without this
     * the plate field would collect one watcher per vendor selection.
     */
    private var numberPlateWatcher: TextWatcher? = null
    /**
     * Set to the current time when showDateTimePicker opens and used as the lower bound in
     * onPickUpTimeSelected and applyScheduledTime. Date.after throws on a null argument, so those
     * methods need the picker to have been opened first.
     */
    private var pickUpDate: Date?  = null
    /**
     * Created by startCountDown. cancelOrderConfirmation and the btnConfirmOrder branch cancel it
     * without checking, so they need a countdown to have started. handleBackPress checks
     * isInitialized first.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Becomes true on the first start and is never cleared. From then on startOrSkipCountdown
     * cancels the old timer before creating a new one.
     */
    private var countdownEnabled: Boolean = false
    /**
     * The default countdown is 15000 ms, which is 15 seconds. Ticks overwrite it with the time
     * still left.
     */
    private var countDownMillis: Long = 15000L
    private val vendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19,
            20, 25, 26)

    /** User the view caching system
     * To avoid running findViewById over the base Activity or the views themselves,
     * we will cache views in a hashmap so that we can access them instantly. Since
     * we will be running findViewById every time the view is recreated.
     */
    private var viewCache: HashMap<Any, Any>? = null

    private lateinit var promptOptions: List<String>

    /**
     * Runs from onViewCreated. The cast throws ClassCastException if the host activity is not a
     * MainActivity, and mainActivity!! is used throughout the class. The synthetic view properties
     * used here resolve against this fragment's view, so this must not run before the view exists.
     */
    private fun setupViews(){
        mainActivity = activity as MainActivity?
        dialogHelper = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        // Default carrier list. Its order of closed, open and refrigerated matches positions 0 to
        // 2 in setDefaultCarrierSelection and in the vehicle tab mapping in submitOrder.
        vehicleTypes = arrayOf(getString(R.string.text_closed),getString(R.string.text_open),getString(R.string.text_refrigerated))
        massUnits = requireContext().resources.getStringArray(R.array.mass_units).asList()
        pairingPromptOptions = requireContext().resources.getStringArray(R.array.pairing_prompt_options).asList()
        tvAccountType.text = getString(R.string.text_account)
        tvPaymentMethod.text = getString(R.string.text_payment_methods)
        ll_additional_instructions_pick_up.setOnClickListener(this)
        ll_additional_instructions_drop_off.setOnClickListener(this)
        tvPickUpTime.setOnClickListener(this)
        btnConfirmOrder.setOnClickListener(this)
        ib_additional_instructions_pick_up.setOnClickListener(this)
        ib_additional_instructions_drop_off.setOnClickListener(this)
        llPaymentMethod.setOnClickListener(this)
        btnEditOrder.setOnClickListener(this)
        rl_pair_dedicated.setOnClickListener(this)
        llPromoCode.setOnClickListener(this)
        ivClearNumberPlate.setOnClickListener(this)
        fabBack.setOnClickListener(this)
        bPlaceOrder.setOnClickListener(this)
        llOrderTypeSelector.setOnClickListener(this)
        // Only registers listeners and adapters; no vendor is needed yet.
        setupLoaderSelector()
        setupMassSpinner()
        adjustConfirmationScrollHeight()
        // Clears the stored added-card flag whenever the view is built. observeBalance also clears
        // the flag after it has acted on it.
        StorageUtils.saveHasAddedCard(false)
        cardHelper = PromoBottomSheet()
    }

    /**
     * Sizes the confirmation scroll view to 65 percent of the full display height from the system
     * resources, rounded. For example, a 2000 px display gives 1300 px.
     */
    private fun adjustConfirmationScrollHeight() {
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val params = sv_order_confirmation.layoutParams

        var height = (screenHeight * 0.65).roundToInt()

        params.height = height

        sv_order_confirmation.layoutParams = params
    }

    /**
     * setupPairingPrompt may replace vehicleTypes, and it runs before setupVehicleTypeSpinner
     * reads that array. No-destination orders skip the vehicle, pairing and number plate setup
     * entirely.
     */
    private fun setupDestinationSection() {
        updateTestAccountVisibility()
        setupPairingPrompt()
        if (!StorageUtils.isNoDestinationOrder()) {
            setupVehicleTypeSpinner()
            setupPairingSpinner()
            setupNumberPlateInput()
        }
    }

    /**
     * Resets the prompts to driver wording and hides the 28-tonne and pairing rows. It then
     * chooses a layout by vendor: trucks get updateVehicleTypeLayout, vendors 2 and 3 get
     * updatePickUpLayout, and all others get configureVendorViews, which may switch the wording to
     * rider or runner.
     */
    private fun setupPairingPrompt() {
        Utils.hideView(llAbove28Tonne)
        Utils.hideView(llPairingPrompt)
        tvPickUpTime.setTextColor(this.resources.getColor(R.color.colorDivider))
        tvPairingPrompt.text = getString(R.string.text_pairing_prompt_driver)
        tvNumberPlatePrompt.text = getString(R.string.text_number_plate_prompt)
        tvErrorTitle.text = getString(R.string.text_driver_not_found)
        tvErrorMessage.text = getString(R.string.text_driver_not_registered)
        if (Utils.isVendorATruck(selectedVendor?.vendorId)) {
            updateVehicleTypeLayout()
        } else if (selectedVendor?.vendorId == 3 || selectedVendor?.vendorId == 2){
            updatePickUpLayout()
        } else{
            configureVendorViews()
        }
    }

    /**
     * Applies only to orders that are neither dedicated multi-destination nor no-destination. The
     * drop-off title uses secondLocationName, which is blank when there are more than two
     * locations.
     */
    private fun showInstructions(){
        if(!StorageUtils.isDedicatedMultiDestination() && !StorageUtils.isNoDestinationOrder()){
            ll_additional_instructions.show()
            ll_instructions.gone()
            tv_additional_pick_up.text = String.format(getString(R.string.text_pickup_instructions), getPickUpPlaceName() ?: "")
            tv_additional_drop_off.text = String.format(getString(R.string.text_drop_off_instructions), secondLocationName)
            if(hasPickUpInstructions){ ll_pick_up_intstructions_added.show() } else { ll_pick_up_intstructions_added.gone() }
            if(hasDropOffInstructions){ ll_drop_off_intstructions_added.show() } else { ll_drop_off_intstructions_added.gone() }
        }
    }

    /**
     * The clear runs while the watcher is attached, and onTextChanged returns early on empty text.
     * Removing and then adding keeps exactly one registration, whether or not the watcher was
     * attached before.
     */
    private fun resetLoadSizeInput(){
        etLoadSize.text.clear()
        etLoadSize.removeTextChangedListener(loadSizeWatcher)
        etLoadSize.addTextChangedListener(loadSizeWatcher)
    }

    /**
     * rbYes shows the loader count picker and logs select_loaders, and rbNo hides it. A cleared
     * group fires with no matching id and changes nothing.
     */
    private fun setupLoaderSelector() {
        rgLoaders.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbYes) {
                Utils.showView(llLoaderSelector)
                googleAnalyticsProvider.logEvent("select_loaders")
            } else if (checkedId == R.id.rbNo) {
                Utils.hideView(llLoaderSelector)
            }
        }
    }

    /**
     * refreshSummaryViews runs before the countdown, because showAdditionalInstructions inside it
     * may set countDownMillis to 20000, which startCountDown then reads.
     */
    private fun showOrderConfirmation(){
        confirmationShown = false
        Utils.hideKeyboard(requireActivity())
        Utils.showView(clOrderConfirmationDetails)
        refreshSummaryViews()
        startOrSkipCountdown()
        showPromo()
    }

    /**
     * On success it reads data.running_balance as an int, saves it on the user and refreshes the
     * payment label. If a card was added in the meantime, it continues the order the same way
     * bPlaceOrder does and then clears the flag. For example, {"data":{"running_balance":500}}
     * stores 500. Other statuses are ignored.
     */
    private fun observeBalance (){
        dialogHelper?.let {
            it.getRunningBalance(selectedVendor?.currency)?.observe(this, Observer<ApiResult> { result ->
                when(result.status){
                    ResultStatus.SUCCESS -> {
                        result.json?.let {
                            try{
                                // Safe calls return null when data or running_balance is missing,
                                // and in that case the stored balance stays unchanged.
                                val newBalance = it.getAsJsonObject("data")?.get("running_balance")?.asInt
                                if(newBalance != null) {
                                    user?.runningBalance = newBalance
                                    StorageUtils.saveUser(user)
                                }

                            }catch (ex: JSONException){
                                Timber.e(ex)
                            }
                            updatePaymentMethod()
                            // Lets a return from adding a card resume the order: destination
                            // orders go through validateAndContinue and no-destination orders
                            // through validateForm.
                            if(StorageUtils.isCardAdded()){
                                if (!StorageUtils.isNoDestinationOrder()) {
                                    validateAndContinue()
                                } else {
                                    validateForm()
                                }
                                StorageUtils.saveHasAddedCard(false)
                            }
                        }
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * The text is cleared before the new watcher is attached, so the clear does not start a
     * lookup. After that, every change that leaves more than five characters starts a lookup:
     * typing a seven-character plate sends one request at the sixth character and another at the
     * seventh.
     */
    private fun setupNumberPlateInput() {
        numberPlateWatcher?.let { view!!.findViewById<EditText>(R.id.etPairNumberPlate).removeTextChangedListener(it) }
        view!!.findViewById<EditText>(R.id.etPairNumberPlate).setText("")
        view!!.findViewById<EditText>(R.id.etPairNumberPlate).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(editable: Editable) {
                        val textValue = editable.toString()
                        if (textValue.length > 5) {
                            beginPairing(this@OrderForm, textValue)
                        }
                        if (textValue.isEmpty()) {
                            Utils.hideView(view!!.findViewById<ImageView>(R.id.ivClearNumberPlate))
                        } else if (!isCardSelected) {
                            Utils.showView(view!!.findViewById<ImageView>(R.id.ivClearNumberPlate))
                        }
                    }

                    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                }.also { numberPlateWatcher = it }
        )
    }


    ///////////////////////////////////////////////////////////////////////////
    // Prepare Test Account Visibility
    ///////////////////////////////////////////////////////////////////////////
    private fun updateTestAccountVisibility() {
        // Leaves the test section's visibility unchanged when there is no stored user or
        // testAccount is null.
        user = StorageUtils.getUser()

        if (user != null) {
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
        // Setting the adapter makes the Spinner report its initial selection at position 0 once
        // laid out, and that marks the order as paired. Choosing a position other than 0 or 2,
        // such as 1, requires a plate lookup before confirmation.
        val spinnerArrayAdapter = ArrayAdapter(
                mainActivity!!,
                R.layout.layout_spinner_item,
                pairingPromptOptions
        )
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view!!.findViewById<Spinner>(R.id.spPairing).adapter = spinnerArrayAdapter
        view!!.findViewById<Spinner>(R.id.spPairing)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                if (position != 0 && position != 2) {
                    isDriverPaired = false
                    Utils.showView(view!!.findViewById<LinearLayout>(R.id.llPairing))
                    googleAnalyticsProvider.logEvent(
                            "select_preferred_driver"
                    )

                    // The 100 ms delay lets the newly shown pairing section lay out before
                    // fullScroll measures the content height.
                    view!!.findViewById<ScrollView>(R.id.svOrderForm)
                            .postDelayed({
                                view!!.findViewById<ScrollView>(R.id.svOrderForm)
                                        .fullScroll(View.FOCUS_DOWN)
                            }, 100)
                } else {
                    isDriverPaired = true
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
        val vendorOptions = mainActivity!!.vendorOptions
        // The price shows the total of all vendor options, with the amount before the currency for
        // Ivorian users and after it otherwise. For example, one option at 1000 with one vehicle
        // and another at 1500 with two vehicles total 1000 + 3000 = 4000.
        vendorListAdapter = VendorAdapter(vendorOptions)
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
                .adapter = vendorListAdapter

        if (Utils.isUserIvorian(requireContext())) {
            view!!.findViewById<TextView>(R.id.tvPrice).text = String.format(
                    "%s %s",
                    totalCost(mainActivity!!.vendorOptions).toString(), selectedVendor!!.currency
            )
        } else {
            view!!.findViewById<TextView>(R.id.tvPrice).text = String.format(
                    "%s %s",
                    selectedVendor!!.currency, totalCost(
                        mainActivity!!.vendorOptions)
                            .toString()
            )
        }

    }

    /**
     * Expands each option into numberOfVehicles copies of the same reference: an option with 3
     * vehicles appears three times, and one with 0 appears once. It stores the result and returns
     * the field list itself, so a later clear of vendorOptions also empties what it returned.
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
        // notes gets one empty string per location, including the pick-up, while waypoints skips
        // index 0. For example, 4 locations give 4 notes and 3 waypoints. An empty location list
        // gives the empty range 0..-1, and both lists stay empty.
        val waypoints = ArrayList<LocationItem>()
        val notes = ArrayList<String>()
        for (i in 0..mainActivity!!.selectedLocations.size - 1) {
            notes.add("")
            if (i > 0) waypoints.add(mainActivity!!.selectedLocations.get(i))
        }
        StorageUtils.saveWayPointNotes(notes)
        // Set the waypoints notes list view to the selected
        // waypoints but ignore the first
        // one because it is the source.
        instructionsAdapter = WayPointNotesAdapter(waypoints)
        // Now prepare the linear layout manager for the listview
        wayPointNotesLayoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .layoutManager = wayPointNotesLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .setHasFixedSize(false)
        view!!.findViewById<RecyclerView>(R.id.rvWayPointNotes)
                .adapter = instructionsAdapter
    }

    /**
     * Show additional instructions
     */
    private fun showAdditionalInstructions() {
        // With any instructions present the countdown becomes 20 seconds. The container is emptied
        // first so that reopening the confirmation does not stack duplicate rows.
        if (additionalInstructions.isNotEmpty()) {
            countDownMillis = 20000
            view!!.findViewById<TextView>(R.id.tvNotesTitle).gone()
            view!!.findViewById<LinearLayout>(R.id.llAdditionalInstructions)
                    .removeAllViews()
            for (instructions in additionalInstructions) {
                val additionalInstructionsView = layoutInflater.inflate(
                        R.layout.layout_hakikisha_additional_instructions,
                        view!!.findViewById<LinearLayout>(R.id.llAdditionalInstructions),
                        false
                )
                // indexOf returns the first equal element, so the first entry, and any later entry
                // equal to it, gets the pick-up title. All other entries get the drop-off title.
                if (additionalInstructions.indexOf(instructions) == 0) {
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

                // The phone row is shown only for a non-empty recipientPhone.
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
        // distinctVendors acts as a set of vendor ids. The stored status is true only when neither
        // id 1 nor id 2 is present: ids [3, 3, 20] store true, and [1, 20] store false.
        val vendors = selectVendors(mainActivity!!.vendorOptions)

        // Now check whether vendor ids 1 and 2 are among the selected vendors.
        val distinctVendors = HashMap<Any, Any>()
        vendors.forEachIndexed { index: Int, vendorOptionItem: VendorOptionItem ->
            if (!distinctVendors.containsKey(vendorOptionItem.vendorId)) {
                distinctVendors[vendorOptionItem.vendorId] = true;
            }
        }
        if (!distinctVendors.containsKey(1) && !distinctVendors.containsKey(2)) {
            StorageUtils.saveCarrierTypeSelectionStatus(true)
        } else {
            StorageUtils.saveCarrierTypeSelectionStatus(false)
        }

        carrierTypeAdapter = CarrierTypeAdapter(mainActivity!!, vendors, analytics)
        carrierTypeLayoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .layoutManager = carrierTypeLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .setHasFixedSize(false)
        view!!.findViewById<RecyclerView>(R.id.rvCarrierTypeSelector)
                .adapter = carrierTypeAdapter
    }

    /**
     * Shows the delay row only for vendor 1 when delayStatus is true and a delayMessage exists.
     * For vendor 1, a null delayStatus throws at the !!.
     */
    private fun updateDelayInformation() {
        // Check if the delay is enabled.
        if (selectedVendor != null && selectedVendor?.vendorId == 1) {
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

    /**
     * Cancelling first ensures that two timers never tick into the same text view.
     */
    private fun startOrSkipCountdown() {
        if (countdownEnabled) countDownTimer.cancel()
        startCountDown()
    }

    /** Display Intermediary Stops
     * This method will display the intermediate stops, if there are any.
     */
    private fun showDestinations() {
        // The range 2..size with index i - 1 visits indices 1 to size - 1, so the pick-up is
        // skipped. A single location gives the empty range 2..1. Rows are tagged with the place
        // name, so two stops with the same name appear once.
        view!!.findViewById<LinearLayout>(R.id.llDestinations)
                .removeAllViews()
        val stopovers = mainActivity?.selectedLocations
        if (stopovers != null) {
            for (i in 2..stopovers.size) {
                val destinationName = stopovers[i - 1].placeName
                val destinationView = LayoutInflater.from(requireActivity()).inflate(
                        R.layout.layout_order_confirmation_destinations,
                        view!!.findViewById<LinearLayout>(R.id.llDestinations),
                        false
                )
                destinationView.tag = destinationName
                destinationView.findViewById<TextView>(R.id.tvDestinationName).text = destinationName
                // Make sure that there isn't already a destination with the same name in the list of destinations.
                if (view!!.findViewById<LinearLayout>(R.id.llDestinations).findViewWithTag<View>(destinationName) == null) view!!.findViewById<LinearLayout>(R.id.llDestinations).addView(
                        destinationView)
            }
        }
    }

    /**
     * Shows the temperature row only for position 2 on a truck vendor that has refrigerated set.
     * The && order means hasRefrigerated!! is evaluated only after the first two checks pass.
     */
    private fun setupVehicleTypeSpinner() {
        // Setup spinner
        val aa = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_spinner_item, vehicleTypes
        )
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<Spinner>(R.id.spVehicleType)
        spinner.adapter = aa
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int,
                id: Long
            ) {
                if (position == 2 && Utils.isVendorATruck(selectedVendor?.vendorId) && selectedVendor?.hasRefrigerated!!) {
                    Utils.showView(requireView().findViewById(R.id.llTemperature))
                } else {
                    Utils.hideView(requireView().findViewById(R.id.llTemperature))
                }
                // For dedicated multi-destination orders, each selection is tracked with the
                // vendor id, the chosen carrier label from vehicleTypes and the client name.
                if (StorageUtils.isDedicatedMultiDestination()){
                    val properties = Utils.getMixPanelDedicatedOrdersCommonProperties(requireActivity())
                    properties.put("Vendor ID", selectedVendor?.vendorId.toString())
                    properties.put("Carrier type", vehicleTypes[position])
                    properties.put("Client name", StorageUtils.getUser()?.name.toString())
                    analytics.trackWithProperties("Multi destination vendor type selected", properties)

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }


    /**
     * Cancels the countdown without an isInitialized check, so a countdown must have been started
     * before this runs.
     */
    private fun cancelOrderConfirmation(){
        countDownTimer.cancel()
        val cargoDetailsUpdate = requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails)
        Utils.hideView(cargoDetailsUpdate)

        enableOrderFields()
        onGoBack()
    }

    private fun setupMassSpinner() {
        // Setup spinner
        val aa = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_spinner_item_mass, massUnits
        )
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<Spinner>(R.id.spMass)
        spinner.adapter = aa
        spinner.onItemSelectedListener = OrderFormSelectionListener()
    }


    /**
     * The icon is read from selectedVendor rather than the parameter, so the two must be the same
     * vendor, as onVendorSelected ensures. For non-fixed vendors 20 and 25 the price shows a bid
     * prompt; otherwise it shows the formatted cost with the currency placed by the user's
     * country.
     */
    private fun bindVendorDetails(vendorOption: VendorOptionItem?) {
        requireView().findViewById<TextView>(R.id.tvPickUpTime).text = resources.getString(R.string.text_as_soon_as_possible)
        requireView().findViewById<ImageView>(R.id.ivSelectedVendor).setImageResource(Utils.getVendorSideIcon(selectedVendor!!))

        requireView().findViewById<TextView>(R.id.tvVendorName).text = vendorOption?.vendorName
        // let on the nullable parameter passes the value through as is, and updateEtaDisplay
        // itself dereferences selectedVendor and its eta.
        vendorOption.let { updateEtaDisplay(it) }
        if (!vendorOption!!.fixedCost && (vendorOption.vendorId == 20 || vendorOption.vendorId == 25)) {
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                resources.getString(R.string.text_bid_price_prompt).format()
        } else {
            if (Utils.isUserIvorian(requireContext())) {
                requireView().findViewById<TextView>(R.id.tvPrice).text = "%s %s".format(
                    Utils.formatNumber(vendorOption.cost),
                    vendorOption.currency
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvPrice).text = "%s %s".format(
                    vendorOption.currency,
                    Utils.formatNumber(vendorOption.cost)
                )
            }
        }
        // capitalize upper-cases only the first character, so "truck" becomes "Truck" in the
        // call-to-action.
        val capitalizedVendorName = vendorOption.vendorName!!.capitalize()
        if (StorageUtils.isNoDestinationOrder()) {
            requireView().findViewById<Button>(R.id.bPlaceOrder).text = resources.getString(R.string.text_order_call_to_action_freight)
        } else {
            requireView().findViewById<Button>(R.id.bPlaceOrder).text =
                resources.getString(R.string.text_order_call_to_action).format(capitalizedVendorName)

        }

    }

    /**
     * Copies the chosen carrier and the pick-up text into the summary. Vendor ids without a listed
     * icon fall back to the truck drawable.
     */
    private fun bindOrderSummary() {
        requireView().findViewById<TextView>(R.id.tvBikeType).text =
            requireView().findViewById<Spinner>(R.id.spVehicleType).selectedItem.toString()
        requireView().findViewById<TextView>(R.id.tvCalender).text =
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text.toString()
        val iv: ImageView = requireView().findViewById(R.id.ivSummaryVendor)
        when (selectedVendor?.vendorId) {
            1 -> iv.setImageResource(R.drawable.vendor_side_bike)
            2 -> iv.setImageResource(R.drawable.vendor_side_pickup)
            3 -> iv.setImageResource(R.drawable.vendor_side_van)
            25 -> iv.setImageResource(R.drawable.vendor_side_above_28t_truck)
            20 -> iv.setImageResource(R.drawable.vendor_side_28t_truck)
            28 -> iv.setImageResource(R.drawable.vendor_bicycle)
            else -> iv.setImageResource(R.drawable.vendor_side_truck)
        }
    }

    /**
     * With more than two locations the name is blank. With two or fewer it reads index 1, so at
     * least two locations must be present, and a null placeName becomes the text "null".
     */
    private val secondLocationName: String
        get() = if (mainActivity?.selectedLocations!!.size > 2) "" else mainActivity?.selectedLocations
            ?.get(1)?.placeName.toString()


    /**
     * Ticks every 1000 ms. When it finishes it hides the confirmation, calls
     * deleteVehicleTypePickupTime, re-enables the fields and calls validateForm, so letting the
     * countdown run out submits the order exactly as btnConfirmOrder does.
     */
    private fun startCountDown() {
        countDownTimer = object : CountDownTimer(countDownMillis, 1000) {
            override fun onFinish() {
                countDownTimer.cancel()
                // Nothing is left to resume, so the next countdown starts from the default again.
                countDownMillis = 15000L
                val cargoDetailsUpdate = requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails)
                cargoDetailsUpdate.visibility = View.GONE

                StorageUtils.deleteVehicleTypePickupTime()

                unlockOrderFields(this@OrderForm)
                validateForm()
            }

            override fun onTick(millisUntilFinished: Long) {
                countDownMillis = millisUntilFinished
                updateCountDownText()
            }
        }.start()
        countdownEnabled = true
    }


    /**
     * toInt truncates toward zero, so a stored amount of 150.7 is shown as 150. A missing value
     * counts as 0 and hides both promo views.
     */
    private fun showPromo() {
        val promoAmount =
            Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount") ?: 0f
        if (promoAmount > 0) {
            requireView().findViewById<TextView>(R.id.tvPromo).text = promoAmount.toInt().toString()
            Utils.showView(requireView().findViewById(R.id.tvPromo))
            Utils.showView(requireView().findViewById(R.id.tvPromoTitle))
        } else {
            Utils.hideView(requireView().findViewById(R.id.tvPromo))
            Utils.hideView(requireView().findViewById(R.id.tvPromoTitle))
        }
    }

    /**
     * A vendor with more than one vehicle adds cost times the vehicle count. Counts of 0 or 1 add
     * the cost once: costs 1000×1 and 1500×3 total 5500.
     */
    private fun totalCost(vendorOptions: ArrayList<VendorOptionItem>): Int {
        var total = 0
        for (vendorOption in vendorOptions) {
            total += if (vendorOption.numberOfVehicles > 1) vendorOption.cost * vendorOption.numberOfVehicles else vendorOption.cost
        }
        return total
    }

    /**
     * Fixed-cost vendors submit directly. Non-fixed vendors 20 and 25 need a non-empty minimum
     * amount, and otherwise get a field error and no submission. A null selectedVendor throws at
     * fixedCost!!.
     */
    private fun validateForm() {
        requireView().findViewById<EditText>(R.id.etLoadType).error = null
        if (selectedVendor?.fixedCost!!) {
            submitOrder()
        } else {
            if (selectedVendor?.vendorId == 20 || selectedVendor?.vendorId == 25) {
                if (requireView().findViewById<EditText>(R.id.etMinAmount).text.toString().isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.etMinAmount).error = null
                    submitOrder()
                } else {
                    requireView().findViewById<EditText>(R.id.etMinAmount).error =
                        resources.getString(R.string.text_minimum_amount_error)
                }
            } else {
                submitOrder()
            }
        }

    }

    /**
     * Besides filling the summary, it saves the vehicle type, pick-up time and plate text to
     * StorageUtils. restoreSelections reads the vehicle type and pick-up time back when a vendor
     * is selected again.
     */
    private fun refreshSummaryViews() {
        requireView().findViewById<TextView>(R.id.tvPickUp).text =
                mainActivity?.selectedLocations?.get(0)?.placeName
        showDestinations()
        requireView().findViewById<TextView>(R.id.tvNameOfVendor).text =
                selectedVendor?.vendorName
        dropOffDisplay = if (selectedVendor?.vendorId == 1) {
            getString(R.string.text_bike)
        } else {
            selectedVendor?.vendorName
        }
        bindOrderSummary()
        requireView().findViewById<TextView>(R.id.tvVendorTypeTitle).text =
            resources.getString(R.string.type_of_vehicle, dropOffDisplay)
        requireView().findViewById<TextView>(R.id.tvNotes).text =
            requireView().findViewById<EditText>(R.id.etNote).text.toString()
        if (requireView().findViewById<TextView>(R.id.tvNotes).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvNotesTitle).visibility = View.GONE
        }
        StorageUtils.saveVehicleType(requireView().findViewById<Spinner>(R.id.spVehicleType).selectedItem.toString())
        StorageUtils.savePickUpTime(requireView().findViewById<TextView>(R.id.tvPickUpTime).text.toString())
        StorageUtils.saveRider(requireView().findViewById<EditText>(R.id.etPairNumberPlate).text.toString())
        if (requireView().findViewById<TextView>(R.id.tvDestinationName).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvDestinationTitle).visibility = View.GONE
        }
        showAdditionalInstructions()
    }

    /**
     * A null or empty location list gives an empty name instead of throwing.
     */
    private fun getPickUpPlaceName(): String? {
        val locations = mainActivity?.selectedLocations
        return if (!locations.isNullOrEmpty()) locations[0].placeName else ""
    }

    /**
     * The result callback is a static on OpenDestinationPairing and is replaced on each call. A
     * count above 1 uses "drivers" and any other count uses "driver", so 3 reads as 3 drivers and
     * 1 as 1 driver. A failed result hides the success row.
     */
    private fun showPairingDialog() {
        OpenDestinationPairing.newInstance(mainActivity?.vendorOptions!!)
            .show(childFragmentManager, "dedicated_pairing")
        OpenDestinationPairing.callback = { count, success ->
            if (success) {
                Utils.showView(requireView().findViewById(R.id.ll_successful_pairing))
                if (count > 1) {
                    requireView().findViewById<TextView>(R.id.tv_paired_drivers)
                            .text = String.format(
                            requireContext()
                                    .getString(R.string.text_selected_drivers_prompt),
                            count,
                            "drivers"
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tv_paired_drivers)
                            .text = String.format(
                            requireContext()
                                    .getString(R.string.text_selected_drivers_prompt),
                            count,
                            "driver"
                    )
                }
            } else {
                Utils.hideView(requireView().findViewById(R.id.ll_successful_pairing))
            }
        }
    }

    /**
     * Opens the sheet with index -1 for drop-off. The callback replaces additionalInstructions
     * with the returned data every time, but shows the "added" row and sets the flag only when
     * dropOffAdded is true; it never sets the flag back to false.
     */
    private fun showDropOffInstructions() {
        AdditionalInstructionsSheet.newInstance("drop_off", additionalInstructions, false, -1)
                .show(childFragmentManager, "additonal_intructions")
        AdditionalInstructionsSheet.callback = { data, pickUpAdded, dropOffAdded ->
            additionalInstructions.clear()
            additionalInstructions.addAll(data)
            if (dropOffAdded) {
                hasDropOffInstructions = dropOffAdded
                TransitionManager.beginDelayedTransition(
                    requireView().findViewById<LinearLayout>(R.id.ll_additional_instructions))
                requireView().findViewById<LinearLayout>(R.id.ll_drop_off_intstructions_added).apply { show() }
            }
        }
    }

    /**
     * Same flow as the drop-off sheet with index 0, setting hasPickUpInstructions and showing the
     * pick-up "added" row when pickUpAdded is true.
     */
    private fun showPickUpInstructions() {
        AdditionalInstructionsSheet.newInstance("pick_up", additionalInstructions, false, 0)
                .show(childFragmentManager, "additonal_intructions")
        AdditionalInstructionsSheet.callback = { data, pickUpAdded, dropOffAdded ->
            additionalInstructions.clear()
            additionalInstructions.addAll(data)
            if (pickUpAdded) {
                hasPickUpInstructions = pickUpAdded
                TransitionManager.beginDelayedTransition(
                    requireView().findViewById<LinearLayout>(R.id.ll_additional_instructions))
                requireView().findViewById<LinearLayout>(R.id.ll_pick_up_intstructions_added).apply { show() }
            }
        }
    }

    /**
     * pickUpDate is the moment the picker opens and becomes the lower bound for the chosen times.
     * The date is limited from the start of today to the start of the day 30 days ahead. The time
     * is accepted only for hours 6 to 18, so 18:45 passes while 5:59 and 19:00 are rejected.
     */
    private fun showDateTimePicker() {
        pickUpDate = Date()
        val pickerStartDateCalendar: Calendar = Calendar.getInstance()
        val year = pickerStartDateCalendar.get(Calendar.YEAR)
        val monthOfYear = pickerStartDateCalendar.get(Calendar.MONTH)
        val dayOfMonth = pickerStartDateCalendar.get(Calendar.DAY_OF_MONTH)
        val hourOfDay = pickerStartDateCalendar.get(Calendar.HOUR_OF_DAY)
        val minute = pickerStartDateCalendar.get(Calendar.MINUTE)
        val datePickerDialog = DatePickerDialog(
                requireView().context,
                R.style.datePickerDialogTheme,
                DatePickerDialog.OnDateSetListener { datePicker, startYear, startMonth, startDay ->
                    val timePicker =
                            TimePickerDialog(
                                datePicker!!.context,
                                R.style.datePickerDialogTheme,
                                TimePickerDialog.OnTimeSetListener { _, currentHour, currentMinute ->
                                        // Only hours from 6 to 18 are accepted
                                        if (6 > currentHour || 18 < currentHour) {
                                            Utils.showMessage(requireActivity(), R.string.text_invalid_time)
                                        } else {
                                            // DatePicker months are 0-based and Joda months are
                                            // 1-based, so startMonth + 1 converts between them:
                                            // March arrives as 2 and becomes 3.
                                            val fromDate: Date =
                                                DateTime(pickerStartDateCalendar.time)
                                                    .withYear(startYear)
                                                    .withMonthOfYear(startMonth + 1)
                                                    .withDayOfMonth(startDay)
                                                    .toDate()
                                            val dateParams = ParametersBuilder()
                                            dateParams.param("from_date",
                                                DateTimeUtils.formatOrderFormEtaTime(fromDate))
                                            googleAnalyticsProvider.logEventWithParams(
                                                "add_delivery_date",
                                                dateParams
                                            )
                                            // The chosen hour and minute are set on a calendar
                                            // holding the picked day. That calendar goes to
                                            // onPickUpTimeSelected as both the date and the day
                                            // source for the end time.
                                            val cal =
                                                Calendar.getInstance(
                                                    Locale.getDefault())
                                            cal.time = fromDate
                                            cal.set(Calendar.HOUR_OF_DAY, currentHour)
                                            cal.set(Calendar.MINUTE, currentMinute)

                                            val timeParams = ParametersBuilder()
                                            timeParams.param("from_time",
                                                DateTimeUtils.formatOrderFormEtaTime(cal.time))
                                            googleAnalyticsProvider.logEventWithParams(
                                                "add_delivery_time",
                                                timeParams
                                            )
                                        selectPickUpTime(this@OrderForm, cal.time, cal)
                                    }
                                },
                                hourOfDay,
                                minute,
                                false
                        )
                        val inflater: LayoutInflater = mainActivity!!.layoutInflater
                        val titleView: View = inflater.inflate(R.layout.layout_time_picker_title, null)
                        val tvTitle: TextView = titleView.findViewById(R.id.tvTitle)
                        tvTitle.text = getString(R.string.text_from)
                        timePicker.setCustomTitle(titleView)
                        timePicker.show()
                    },
                    year,
                    monthOfYear,
                    dayOfMonth
            )
            // Both bounds are midnight values, so the picker allows today through the thirtieth
            // day ahead inclusive.
            datePickerDialog.datePicker.minDate = DateTime().withTimeAtStartOfDay().millis
            datePickerDialog.datePicker.maxDate = DateTime().plusDays(30).withTimeAtStartOfDay().millis
            datePickerDialog.show()
    }

    /**
     * Vendor 24 hides the pairing and vehicle type rows. Vendor 21 gets runner wording and other
     * vendors get rider wording, and all of them load bike_types, with vendor 28 hiding the type
     * row. Weight, loaders and minimum amount rows are hidden for every vendor that reaches this
     * method.
     */
    private fun configureVendorViews() {
        if (selectedVendor?.vendorId == 24) {
            Utils.hideView(requireView().findViewById(R.id.llPairingPrompt))
            Utils.hideView(requireView().findViewById(R.id.llVehicleType))
        } else {
            Utils.showView(requireView().findViewById(R.id.llPairingPrompt))
            if (selectedVendor?.vendorId == 21) {
                requireView().findViewById<TextView>(R.id.tvPairingPrompt)
                    .text = getString(R.string.text_pairing_prompt_runner)
                requireView().findViewById<TextView>(R.id.tvNumberPlatePrompt)
                    .text = getString(R.string.text_number_plate_prompt_runner)
                requireView().findViewById<TextView>(R.id.tvErrorTitle)
                    .text = getString(R.string.text_runner_not_found)
                requireView().findViewById<TextView>(R.id.tvErrorMessage)
                    .text = getString(R.string.text_runner_not_registered)
            } else {
                requireView().findViewById<TextView>(R.id.tvPairingPrompt)
                    .text = getString(R.string.text_pairing_prompt_rider)
                requireView().findViewById<TextView>(R.id.tvNumberPlatePrompt)
                    .text = getString(R.string.text_number_plate_prompt_rider)
                requireView().findViewById<TextView>(R.id.tvErrorTitle)
                    .text = getString(R.string.text_rider_not_found)
                requireView().findViewById<TextView>(R.id.tvErrorMessage)
                    .text = getString(R.string.text_rider_not_registered)
            }

            requireView().findViewById<TextView>(R.id.tvVehicleTypePrompt).text =
                getString(R.string.text_bike_type_prompt)
            vehicleTypes = requireContext().resources.getStringArray(R.array.bike_types)
            Utils.showView(requireView().findViewById(R.id.llVehicleType))

            if (selectedVendor?.vendorId == 28) {
                Utils.hideView(requireView().findViewById(R.id.llVehicleType))
            }
        }
        Utils.hideView(requireView().findViewById(R.id.llWeight))
        Utils.hideView(requireView().findViewById(R.id.llAddLoaders))
        Utils.hideView(requireView().findViewById(R.id.llMinAmount))
    }

    /**
     * Branches are checked in order. A user with paymentMethod 0 is sent to PaymentMethods. A
     * no-destination order needs a vehicle type and a pick-up time other than as-soon-as-possible.
     * Otherwise the form is turned into a JSON body and passed with driver to setPackageDetails.
     */
    private fun submitOrder()
    {
        if (user?.testAccount == true) { //if test account was checked
            val testSpecsField =
                requireView().findViewById<EditText>(R.id.et_order_test)
            if (!TextUtils.isEmpty(testSpecsField.text.toString()))
                testSpecs =
                    testSpecsField.text.toString()

        }

        when {
            user?.paymentMethod == 0 -> {
                Utils.showMessageFromString(requireActivity(), getString(R.string.text_select_payment_method))
                // order_number carries orderNumber when present and pricingUuid otherwise, and
                // cost carries the vendor cost.
                val intent: Intent =  Intent(activity, PaymentMethods::class.java)
                intent.putExtra("vendor_type", selectedVendor?.vendorId)
                intent.putExtra("order_number", selectedVendor?.orderNumber ?: selectedVendor?.pricingUuid)
                intent.putExtra("cost", selectedVendor?.cost)
                startActivity(intent)

            }
            StorageUtils.isNoDestinationOrder() && !StorageUtils.isVehicleTypeSelected() -> {
                Utils.showMessageFromString(requireActivity(), getString(R.string.text_vehicle_type_error))
            }
            StorageUtils.isNoDestinationOrder() && requireView().findViewById<TextView>(R.id.tvPickUpTime).text.toString() ==
                    requireContext().resources.getString(R.string.text_as_soon_as_possible) -> {
                requireView().findViewById<TextView>(R.id.tvPickUpTime).error =
                    requireContext().resources.getString(R.string.text_schedule_time_error)
            }
            else -> {

                val additionalLoader =
                    requireView().findViewById<RadioGroup>(R.id.rgLoaders)
                // Loaders count as needed only when rbYes is checked. The picker value is still
                // sent, and saved under numberOfLoaders, either way.
                val isLoadersNeeded = additionalLoader.checkedRadioButtonId == R.id.rbYes

                val numberOfLoaders =
                    requireView().findViewById<NumberPicker>(R.id.npLoaders)
                val actualNumberOfLoaders = numberOfLoaders.value


                val loadersBundle = ParametersBuilder()
                loadersBundle.param(
                    "no_of_loaders",
                    actualNumberOfLoaders.toString()
                )
                googleAnalyticsProvider.logEventWithParams(
                    "add_loaders",
                    loadersBundle
                )
                Utils.sharedPreferenceWrite(
                    requireActivity(),
                    getString(R.string.numberOfLoaders),
                    actualNumberOfLoaders.toString()
                )
                val massSpinner = requireView().findViewById<Spinner>(R.id.spMass)
                val massUnit = massSpinner.selectedItemPosition
                // Spinner position 1 means kilograms, and every other position means tonnes.
                val loadUnits = if (massUnit == 1) "kilograms" else "tonnes"

                val spVehicle = requireView().findViewById<Spinner>(R.id.spVehicleType)
                val vehicleType = spVehicle.selectedItemPosition

                val vendorTypeId = selectedVendor?.vendorId

                // Map the selected vehicle type and vendor to the tab to show
                val vehicleTab = when (vehicleType) {
                    // Worked cases: position 0 on a truck gives 1, on vendor 3 or 1 gives 2, and
                    // on vendor 2 gives 0. Position 2 on vendor 25 gives 5, and on a truck that
                    // has flatbed gives 4. Unlisted positions give 2.
                    0 -> {
                        if (Utils.isVendorATruck(vendorTypeId)) 1
                        else when {
                            vendorTypeId == 3 -> 2
                            vendorTypeId == 1 -> 2

                            vendorTypeId == 2 -> 0
                            else -> 1
                        }
                    }

                    1 -> if (vendorTypeId == 25) 4
                    else {if (vendorTypeId == 1 || vendorTypeId == 2) 1 else 0}

                    2 -> when {
                        vendorTypeId == 25 -> 5
                        vendorTypeId == 1 -> 0
                        vendorTypeId == 2 -> 2

                        else -> {
                            when {
                                // The flatbed check comes first, so a vendor with both flatbed and
                                // refrigerated set maps to 4.
                                selectedVendor?.hasFlatbed!! -> 4
                                selectedVendor?.hasRefrigerated!! -> 3
                                else -> 1
                            }
                        }
                    }
                    3 -> if (vendorTypeId == 25) 6
                    else 2
                    4 -> if (vendorTypeId == 25) 7
                    else 2
                    else -> 2

                }

                // Stored on MainActivity for later use by the order flow.
                mainActivity?.selectedTab = vehicleTab

                val note = requireView().findViewById<EditText>(R.id.etNote).text.toString().trim ()
                if (note.isNotEmpty()) {
                    mainActivity?.bottomSheetUtils?.orderFragment?.setNote(note)
                }

                if (additionalInstructions?.isNotEmpty() == true) {
                    mainActivity?.bottomSheetUtils?.orderFragment?.setAdditionalInstructions(additionalInstructions)
                }

                val maxTemp =
                    requireView().findViewById<NumberPicker>(R.id.npTemperature)
                val actualHighTemp = maxTemp.value

                val loadTypeTextView =
                    requireView().findViewById<EditText>(R.id.etLoadType)
                val loadType =
                    loadTypeTextView.text?.toString() ?: "" //what_to_deliver
                val loadTypeBundle = ParametersBuilder()
                loadTypeBundle.param("delivery_item", loadType)
                googleAnalyticsProvider.logEventWithParams(
                    "add_delivery_item",
                    loadTypeBundle
                )


                var loadWeight= 0.0
                if (selectedVendor?.vendorId == 25) {

                    // For vendor 25 the weight is required and must have passed loadSizeWatcher's
                    // 18 to 33 check. Otherwise the field error is set and nothing is sent.
                    if (!isRecipientSet) {
                        requireView().findViewById<EditText>(R.id.etLoadSize)
                            .error = getString(R.string.text_please_enter_weight_of_your_load)

                        return
                    }
                     // isRecipientSet is true only after the text parsed, so this parse uses a
                     // checked value such as "20.5", which becomes 20.5.
                     loadWeight =
                        requireView().findViewById<EditText>(R.id.etLoadSize).text.toString().toDouble()



                }

                var customerAmount: Int? = null
                if(!selectedVendor!!.fixedCost && (selectedVendor?.vendorId == 20 || selectedVendor?.vendorId == 25)){


                    // toIntOrNull turns "1500" into 1500, and turns "15.5" or blank text into
                    // null. Gson's addProperty writes a null Number as a JSON null.
                    customerAmount = requireView().findViewById<EditText>(R.id.etMinAmount).text.toString().trim().toIntOrNull ()


                }


                val body = JsonObject ()

                body.addProperty("test_specs", testSpecs)
                body.addProperty("max_temperature", actualHighTemp)
                body.addProperty("delivery_item", loadType)
                // Stays 0.0 for every vendor except 25.
                body.addProperty("load_weight", loadWeight.toFloat())
                body.addProperty("load_units", loadUnits)

                body.addProperty("additional_loader", isLoadersNeeded)
                body.addProperty("no_of_loaders", actualNumberOfLoaders.toInt())
                body.addProperty( "customer_min_amount", customerAmount)




                mainActivity?.bottomSheetUtils?.orderFragment?.setPackageDetails(body, driver)
        }
    }
    }

    /**
     * For destination orders whose vendor id is in allowedVendorIds, the what-to-deliver text must
     * be at least three characters: "TV" is rejected and "Box" accepted. After that, the
     * confirmation opens only when isDriverPaired is true.
     */
    private fun validateAndContinue() {
        var isError = false
        if (!StorageUtils.isNoDestinationOrder()) {


            if (allowedVendorIds.contains(selectedVendor?.vendorId)) {

                val description = requireView().findViewById<EditText>(R.id.etLoadType)
                if (description.text.isEmpty()) {
                    isError = true
                    description.error = getString(R.string.please_fill_this_field)
                    requireContext().toast(getString(R.string.error_what_to_deliver))
                } else if (description.text.length < 3) {
                    isError = true
                    description.error = getString(R.string.please_fill_this_field)
                    requireContext().toast(getString(R.string.error_more_what_to_deliver))
                } else {
                    description.error = null
                }
            }
        }

        if (isError) return

        // Check if driver is paired
        if (isDriverPaired) {
            // Driver is paired, show order confirmation
            showOrderConfirmation()
        } else {
            // Driver not paired, show why
            errorMessage?.let { message ->
                Utils.showMessageFromString(context, message)
            } ?: run {
                // Focuses the plate field and tells the user that a rider, for vendor 1, or a
                // driver, for others, must be paired first.
                requireView().findViewById<EditText>(R.id.etPairNumberPlate).requestFocus()
                val driverOrRider = if (selectedVendor?.vendorId == 1)  getString(R.string.text_rider) else getString(R.string.text_driver)
                val infoMessage = String.format(getString(R.string.text_pairing_error), driverOrRider)
                Utils.showMessageFromString(context, infoMessage)
            }
        }
    }

    /**
     * The clear button is shown in both outcomes. A false status shows the driver frame together
     * with the plate error row. A true status reads rider_photo, rider_name, rider_rating,
     * registration_no, rider_phone and sim_card_sn with asString or asDouble, which throw on JSON
     * null. Only make and model may be null.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDriverDetails(response: JsonObject) {

        val clearPlateButton: ImageView = requireView().findViewById(R.id.ivClearNumberPlate)
        Utils.showView(clearPlateButton)

        val status: JsonElement = response.get("status")
        if (status.asBoolean) {
            isDriverPaired = true
            val plateErrorLayout = requireView().findViewById(R.id.llNumberPlateError) as LinearLayout
            Utils.hideView(plateErrorLayout)
            val driverLayout = requireView().findViewById(R.id.flDriverDetailsPairing) as FrameLayout
            Utils.showView(driverLayout)
            val data: JsonElement = response.get("data")
            val dataObject = data.asJsonObject
            val driverImageJson: JsonElement = dataObject.get("rider_photo")
            val driverImage: String? = driverImageJson.asString
            val driverNameJson: JsonElement = dataObject.get("rider_name")
            val driverName: String? = driverNameJson.asString
            val driverRatingJson: JsonElement = dataObject.get("rider_rating")
            val driverRating = driverRatingJson.asDouble.toFloat()
            val makeJson: JsonElement = dataObject.get("make")
            val make: String? = if (makeJson.isJsonNull) null else makeJson.asString
            val modelJson: JsonElement = dataObject.get("model")
            val model: String? = if (modelJson.isJsonNull) null else modelJson.asString
            val carPlateNumberJson: JsonElement = dataObject.get("registration_no")
            val carPlateNumber: String? = carPlateNumberJson.asString
            val phoneNumberJson: JsonElement = dataObject.get("rider_phone")
            val phoneNumber = phoneNumberJson.asString
            val simCardSerialNumberJson: JsonElement = dataObject.get("sim_card_sn")
            val simCardSerialNumber: String? = simCardSerialNumberJson.asString
            // The new driver carries only the phone number and SIM serial, and that object is what
            // submitOrder sends.
            driver = DriverItem()
            driver?.phoneNumber = phoneNumber
            driver?.simCardSerialNumber = simCardSerialNumber
            Utils.setImage(mainActivity?.applicationContext!!, requireView().findViewById<CircleImageView>(R.id.ivDriverPicture), driverImage)
            val driverNameTextView: TextView = requireView().findViewById(R.id.tvDriverName)
            driverNameTextView.text = driverName
            val driverRatingBar: RatingBar = requireView().findViewById(R.id.rbDriverRating)
            driverRatingBar.rating = driverRating
            // The make and model line is written only when both are present, so otherwise it keeps
            // its earlier text.
            if (make != null && model != null) {
                val driverCarDetails: TextView = requireView().findViewById(R.id.tvVehicleMake)
                driverCarDetails.text = "$make $model"
            }
            val carPlateTextView: TextView = requireView().findViewById(R.id.tvVehicleNumberPlate)
            carPlateTextView.text = carPlateNumber
            val params = ParametersBuilder()
            params.param("driver_phone", phoneNumber)
            googleAnalyticsProvider.logEventWithParams("add_preferred_phone_number", params)

        } else {
            val driverLayout = requireView().findViewById(R.id.flDriverDetailsPairing) as FrameLayout
            Utils.showView(driverLayout)
            val plateErrorLayout = requireView().findViewById(R.id.llNumberPlateError) as LinearLayout
            Utils.showView(plateErrorLayout)
        }
        // Scroll to the bottom and focus the number plate field once the layout has updated
        requireView().findViewById<ScrollView>(R.id.svOrderForm).postDelayed({
            requireView().findViewById<ScrollView>(R.id.svOrderForm).fullScroll(View.FOCUS_DOWN)
            requireView().findViewById<EditText>(R.id.etPairNumberPlate).requestFocus()
        }, 100L)

    }

    /**
     * Applies only to vendor 1 and maps the stored text to a spinner position. The positions are
     * fixed here, so they must match the order of the array the spinner was built from. The
     * analytics event is logged even when the stored text matches no option.
     */
    private fun setBikeCarrierSelection() {

        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                if (selectedVendor!!.vendorId == 1) {
                    val vehicleType = StorageUtils.vehicleType
                    if (vehicleType == getString(R.string.text_bike_with_box)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(1)
                    }
                    if (vehicleType == getString(R.string.text_bike_without_box)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(2)
                    }
                    if (vehicleType == getString(R.string.text_any)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(0)
                    }

                    //ANALYTICS
                    val params = ParametersBuilder()
                    params.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        params.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
                }
            }
        }
    }

    /**
     * Applies only to vendor 20 and maps closed, open and flat bed to positions 0, 1 and 2.
     */
    private fun setTruckCarrierSelection() {

        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                if (selectedVendor!!.vendorId == 20) {
                    val vehicleType = StorageUtils.vehicleType
                    if (vehicleType == getString(R.string.text_closed)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(0)
                    }
                    if (vehicleType == getString(R.string.text_open)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(1)
                    }
                    if (vehicleType == getString(R.string.text_flat_bed)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(2)
                    }

                    //ANALYTICS
                    val params = ParametersBuilder()
                    params.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        params.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
                }
            }
        }

    }

    /**
     * Overwrites the as-soon-as-possible text set by bindVendorDetails when a pick-up time was
     * stored.
     */
    private fun restorePickUpTime() {
        if (StorageUtils.pickUpTime != null) {
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text = StorageUtils.pickUpTime
        }
    }

    /**
     * Applies only to vendor 2 and maps any, open and closed to positions 0, 1 and 2.
     */
    private fun setPickUpCarrierSelection() {
        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                if (selectedVendor!!.vendorId == 2) {
                    val vehicleType = StorageUtils.vehicleType
                    if (vehicleType == getString(R.string.text_any)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(0)
                    }
                    if (vehicleType == getString(R.string.text_open)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(1)
                    }
                    if (vehicleType == getString(R.string.text_closed)) {
                        requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(2)
                    }

                    //ANALYTICS
                    val params = ParametersBuilder()
                    params.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        params.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
                }
            }
        }
    }

    /**
     * The three nested checks make this apply to every vendor other than 1, 2 and 20, including a
     * null vendor. Together with the three setters above, exactly one of the four acts whenever a
     * vehicle type is stored.
     */
    private fun setDefaultCarrierSelection() {

        if (StorageUtils.vehicleType != null) {
            if (selectedVendor == null || selectedVendor!!.vendorId != 1) {
                if (selectedVendor == null || selectedVendor!!.vendorId != 2) {
                    if (selectedVendor == null || selectedVendor!!.vendorId != 20) {
                        val vehicleType = StorageUtils.vehicleType
                        if (vehicleType == getString(R.string.text_closed)) {
                            requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(0)
                        }
                        if (vehicleType == getString(R.string.text_open)) {
                            requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(1)
                        }
                        if (vehicleType == getString(R.string.text_refrigerated)) {
                            requireView().findViewById<Spinner>(R.id.spVehicleType).setSelection(2)
                        }

                        //ANALYTICS
                        val params = ParametersBuilder()
                        params.param("vendor_id", selectedVendor?.vendorId.toString())
                        if (vehicleType != null) {
                            params.param("carrier_type", vehicleType)
                        }
                        googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
                    }
                }
            }
        }

    }

    /**
     * When the vendor is available, it shows the formatted ETA and hides the standard-order
     * helper. Otherwise it shows the scheduling helper and, if a schedule time exists, writes the
     * schedule time to display into the pick-up field. eta!! throws for a vendor without an ETA.
     */
    private fun updateEtaDisplay(vendorOptionItem: VendorOptionItem?) {
        if (OrderTimeValidation.checkIfVendorIsAvailable(selectedVendor!!)) {
            requireView().findViewById<TextView>(R.id.tvEta).text = String.format(getString(R.string.text_pickup_prefix),
                DateTimeUtils.formatOrderTime(vendorOptionItem?.eta!!)
            )
            requireView().findViewById<TextView>(R.id.tvPickUpTimeHelper).text =
                getString(R.string.text_pick_up_time_order)
            requireView().findViewById<TextView>(R.id.tvStandardOrderPickUpHelper).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvStandardOrderPickUpHelper).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPickUpTimeHelper).text =
                getString(R.string.text_schedule_time)
            if (vendorOptionItem?.sheduleTime != null) {
                requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                    OrderTimeValidation.calculateScheduleTimeToDisplay(vendorOptionItem.sheduleTime!!)
            }

            // A non-zero result is a string resource id for a schedule message and is shown in
            // place of the ETA. Zero means there is no message, so the formatted ETA is used
            // instead. A null sheduleTime also uses the formatted ETA.
            if (vendorOptionItem?.sheduleTime != null && OrderTimeValidation.processStandardOrderScheduleMessages(vendorOptionItem.sheduleTime!!) != 0) {
                requireView().findViewById<TextView>(R.id.tvEta).text =
                    getString(OrderTimeValidation.processStandardOrderScheduleMessages(vendorOptionItem!!.sheduleTime!!))
            } else {
                requireView().findViewById<TextView>(R.id.tvEta).text = String.format(
                    getString(R.string.text_pickup_prefix),
                    DateTimeUtils.formatOrderTime(vendorOptionItem!!.eta!!)
                )
            }
        }

    }

    /**
     * The last matching assignment wins: refrigerated replaces flat bed, and vendor 25 replaces
     * both with freight types. Only vendor 25 shows the above-28-tonne row and resets the load
     * size input.
     */
    private fun updateVehicleTypeLayout() {
        if (!selectedVendor!!.fixedCost && (selectedVendor?.vendorId == 20 || selectedVendor?.vendorId == 25)) {
            Utils.showView(requireView().findViewById(R.id.llMinAmount))
        } else {
            Utils.hideView(requireView().findViewById(R.id.llMinAmount))
        }
        requireView().findViewById<TextView>(R.id.tvVehicleTypePrompt).text = getString(R.string.text_truck_type_prompt)
        if (selectedVendor?.hasFlatbed!!) {
            vehicleTypes = requireContext().resources.getStringArray(R.array.flat_bed_vehicle_types)
        }
        if (selectedVendor?.hasRefrigerated!!) {
            vehicleTypes =
                requireContext().resources.getStringArray(R.array.refrigerated_vehicle_types)
        }
        if (selectedVendor?.vendorId == 25) {
            vehicleTypes =
                requireContext().resources.getStringArray(R.array.freight_vehicle_types)
            Utils.showView(requireView().findViewById(R.id.llAbove28Tonne))
            resetLoadSizeInput()
        } else {
            Utils.hideView(requireView().findViewById(R.id.llAbove28Tonne))
        }
        Utils.showView(requireView().findViewById(R.id.llPairingPrompt))
        Utils.showView(requireView().findViewById(R.id.llVehicleType))
        Utils.hideView(requireView().findViewById(R.id.llWeight))
        Utils.showView(requireView().findViewById(R.id.llAddLoaders))
    }

    /**
     * Vendors 2 and 3 both get pick_up_types, but vendor 3 hides the type row while vendor 2 shows
     * it with the pick-up prompt.
     */
    private fun updatePickUpLayout() {
        if (selectedVendor?.vendorId == 3) {
            Utils.hideView(requireView().findViewById(R.id.llVehicleType))
        } else if (selectedVendor?.vendorId == 2) {
            requireView().findViewById<TextView>(R.id.tvVehicleTypePrompt).text = getString(R.string.text_pickup_type_prompt)
            Utils.showView(requireView().findViewById(R.id.llVehicleType))
        }
        vehicleTypes = requireContext().resources.getStringArray(R.array.pick_up_types)
        Utils.showView(requireView().findViewById(R.id.llPairingPrompt))
        Utils.hideView(requireView().findViewById(R.id.llWeight))
        Utils.hideView(requireView().findViewById(R.id.llAddLoaders))
        Utils.hideView(requireView().findViewById(R.id.llMinAmount))
    }

    /**
     * Plates longer than 8 characters are sent with isMultiSelect true, so a 7-character plate
     * sends false and a 10-character one sends true. The progress bar stays visible until the
     * observer hears back. SUCCESS pairs the driver and fills the card, and ERRORMESSAGE with a
     * false status shows the server message.
     */
    private fun startPairing(number: String) {
        var isMultiSelect = false
        if (number.length > 8) {
            isMultiSelect = true
        }
        isCardSelected = true
        Utils.showView(requireView().findViewById(R.id.pbPairing))
        Utils.hideView(requireView().findViewById(R.id.ivClearNumberPlate))
        dialogHelper
            ?.findNumberPlate(number, selectedVendor?.vendorId!!, isMultiSelect)
            ?.observe(this, Observer { ob ->
                isCardSelected = false
                Utils.hideView(requireView().findViewById(R.id.pbPairing))

                when (ob.status) {
                    ResultStatus.SUCCESS -> {
                        isDriverPaired = true
                        handlePairingSuccess(this, ob.json!!)
                    }
                    ResultStatus.ERRORMESSAGE -> {
                        val `object` = ob.json
                        if (`object` != null) {
                            val status = `object`["status"].asBoolean
                            if (!status) {
                                val message = `object`["message"].asString
                                Utils.showMessageFromString(
                                    requireActivity(),
                                    message
                                )
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * Re-enables the inputs and also clears both instruction flags, so the next showInstructions
     * call hides the "added" rows.
     */
    private fun enableOrderFields() {
        requireView().findViewById<EditText>(R.id.etNote).isEnabled = true
        requireView().findViewById<EditText>(R.id.etLoadType).isEnabled = true
        requireView().findViewById<ScrollView>(R.id.svPairing).isEnabled = true
        requireView().findViewById<Spinner>(R.id.spVehicleType).isEnabled = true
        requireView().findViewById<EditText>(R.id.etLoadSize).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvPickUpTime).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.llPaymentMethod).isEnabled = true
        hasDropOffInstructions = false
        hasPickUpInstructions = false
    }

    /**
     * pickUpDate is when the picker opened. A later choice relabels the button as a scheduled
     * order. A later or equal choice becomes fromDate and opens a second picker, titled "to", for
     * the end time. An earlier choice resets the field to as-soon-as-possible.
     */
    private fun onPickUpTimeSelected(selectedDate: Date, today: Calendar) {
        if (selectedDate.after(pickUpDate)) {
            requireView().findViewById<Button>(R.id.bPlaceOrder).text =
                getString(R.string.text_schedule_order)
        }
        if (selectedDate.after(pickUpDate) || selectedDate == pickUpDate) {
            mainActivity!!.fromDate = selectedDate
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                DateTimeUtils.formatOrderFormEtaTime(selectedDate)
            val year = today[Calendar.YEAR]
            val mont = today[Calendar.MONTH]
            val day = today[Calendar.DAY_OF_MONTH]
            val tp = TimePickerDialog(
                requireView().context,
                R.style.datePickerDialogTheme,
                TimePickerDialog.OnTimeSetListener { _: TimePicker?, hour: Int, min: Int ->
                    // Only hours from 6 to 18 are accepted
                    if (6 > hour || 18 < hour) {
                        Utils.showMessage(requireActivity(), R.string.text_invalid_time)
                        mainActivity!!.fromDate = null
                        requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                            context!!.resources.getString(R.string.text_as_soon_as_possible)
                    } else {
                        // The end date takes the chosen day at 18:00. That value is logged as
                        // to_date, and then the chosen hour and minute replace 18:00, so picking
                        // 14:30 gives that day at 14:30.
                        val date = DateTime(today.time)
                            .withYear(year)
                            .withMonthOfYear(mont + 1)
                            .withDayOfMonth(day)
                            .withHourOfDay(18)
                            .withMinuteOfHour(0)
                            .toDate()

                        val deliveryDateParams = ParametersBuilder()
                        deliveryDateParams.param("to_date", DateTimeUtils.formatOrderFormEtaTime(date))
                        googleAnalyticsProvider.logEventWithParams("add_delivery_date", deliveryDateParams)
                        val newCurrentDate = Calendar.getInstance(Locale.getDefault())
                        newCurrentDate.setTime(date)
                        newCurrentDate[Calendar.HOUR_OF_DAY] = hour
                        newCurrentDate[Calendar.MINUTE] = min
                        val deliveryTimeParams = ParametersBuilder()
                        deliveryTimeParams.param("from_time", DateTimeUtils.formatOrderFormEtaTime(newCurrentDate.getTime()))
                        googleAnalyticsProvider.logEventWithParams("add_delivery_time", deliveryTimeParams)
                        applyScheduledTime(newCurrentDate.getTime())
                    }
                },
                today[Calendar.HOUR_OF_DAY],
                today[Calendar.MINUTE],
                false
            )
            val inflater = mainActivity!!.layoutInflater
            // set the custom layout
            val customTitleView =
                inflater.inflate(R.layout.layout_time_picker_title, null)
            val titleView = customTitleView.findViewById<TextView>(R.id.tvTitle)
            titleView.text = getString(R.string.text_to)
            tp.setCustomTitle(customTitleView)
            tp.show()
            requireView().findViewById<TextView>(R.id.tvPickUpTime).error = null
        } else {
            mainActivity!!.fromDate = null
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                context!!.resources.getString(R.string.text_as_soon_as_possible)
            Utils.showMessage(context!!, R.string.text_schedule_past_error)
        }
    }

    /**
     * The end time is checked against pickUpDate, the moment the picker opened. A passing time
     * becomes toDate, and a failing one clears both dates and resets the field.
     */
    private fun applyScheduledTime(selectedDate: Date) {
        if (selectedDate.after(pickUpDate) || selectedDate == pickUpDate) {
            mainActivity!!.toDate = selectedDate
        } else {
            Utils.showMessage(requireActivity(), R.string.text_invalid_time)
            mainActivity!!.fromDate = null
            mainActivity!!.toDate = null
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
                context!!.resources.getString(R.string.text_as_soon_as_possible)
            Utils.showMessage(context!!, R.string.text_schedule_past_error)
        }
    }

    /**
     * Logs the event, then lets bottomSheetUtils handle back and show the enter-locations sheet.
     * Unlike goBack, it leaves vendor lists and dates untouched.
     */
    fun onGoBack() {
        analytics.trackEvent("Go Back")
        mainActivity?.bottomSheetUtils?.processBackPress()
        mainActivity?.bottomSheetUtils?.showEnterLocationsBottomSheet()
    }

    companion object {

        /**
         * These static wrappers take the fragment instance and call private members on it, so they
         * can be used from the anonymous listeners and timer.
         */
        @JvmStatic
        fun unlockOrderFields(instance: OrderForm) = instance.enableOrderFields()

        @JvmStatic
        fun beginPairing(instance: OrderForm, number: String) =
            instance.startPairing(number)

        /**
         * Sets hasDropOffInstructions to v.
         */
        @JvmStatic
        fun setInputsLocked(instance: OrderForm, v: Boolean) =
            run { instance.hasDropOffInstructions = v }

        @JvmStatic
        fun selectPickUpTime(instance: OrderForm, date: Date, cal: Calendar) =
            instance.onPickUpTimeSelected(date, cal)

        /**
         * Sets isRecipientSet to v; loadSizeWatcher is the only caller shown.
         */
        @JvmStatic
        fun setScheduleSelected(instance: OrderForm, v: Boolean) =
            run { instance.isRecipientSet = v }

        @JvmStatic
        fun handlePairingSuccess(instance: OrderForm, json: JsonObject) =
            instance.updateDriverDetails(json)
    }

    /**
     * Stored default account 0 shows personal and 1 shows business. Any other value leaves the
     * label unchanged.
     */
    fun updatePaymentAccountLabel() {

        when (StorageUtils.defaultAccount) {

            0 ->

                (getCachedView(R.id.tvAccountType) as TextView).setText(R.string.text_personal)

            1 ->

                (getCachedView(R.id.tvAccountType) as TextView).setText(R.string.text_business)
        }
    }

    /**
     * The order matters. selectedVendor is set first because most steps read it, and
     * restoreSelections runs after setupDestinationSection so the spinner already holds this
     * vendor's types before setSelection.
     */
    fun onVendorSelected(vendor: VendorOptionItem?) {

        selectedVendor = vendor

        mainActivity?.bottomSheetUtils?.scheduleFragment?.loadInitialSchedule()
        bindVendorDetails(vendor)
        updatePaymentAccountLabel()
        setupDestinationSection()
        updatePaymentMethod()
        updateDelayInformation()
        restoreSelections()

        // Reset UI/state
        confirmationShown = false

        // These rows are hidden on every selection and shown again below only by the flows that
        // need them.
        Utils.hideView(getCachedView(R.id.llWayPointNotes) as LinearLayout)
        StorageUtils.saveCarrierTypeSelectionStatus(false)
        Utils.hideView(getCachedView(R.id.llOrderTypeSelector) as LinearLayout)
        Utils.hideView(getCachedView(R.id.rvVendorList) as RecyclerView)
        Utils.hideView(getCachedView(R.id.rl_pair_dedicated) as RelativeLayout)

        showInstructions()

        // Mark the form as required for these vendors
        if (vendor?.vendorId in allowedVendorIds)
            Utils.showView(getCachedView(R.id.required_txt) as TextView)
        else
            Utils.hideView(getCachedView(R.id.required_txt) as TextView)

        // No Destination flow
        if (StorageUtils.isNoDestinationOrder) {

            // No-destination orders show the general instructions and the vendor list and carrier
            // selector in place of the single vendor and pairing rows.
            show(getCachedView(R.id.ll_instructions) as LinearLayout)

            // Hide vendor details and options
            Utils.hideView(getCachedView(R.id.ivVendorIcon) as ImageView)
            Utils.hideView(getCachedView(R.id.llVendorName) as LinearLayout)
            Utils.hideView(getCachedView(R.id.spPairing) as Spinner)
            Utils.hideView(getCachedView(R.id.llPairing) as LinearLayout)
            Utils.hideView(getCachedView(R.id.llAddLoaders) as LinearLayout)
            Utils.hideView(getCachedView(R.id.llVehicleType) as LinearLayout)
            Utils.hideView(getCachedView(R.id.rvCarrierTypeSelector) as RecyclerView)
            Utils.hideView(getCachedView(R.id.required_txt) as TextView)

            // Show vendor list instead
            Utils.showView(getCachedView(R.id.rvVendorList) as RecyclerView)
            Utils.showView(getCachedView(R.id.rl_pair_dedicated) as RelativeLayout)
            Utils.showView(getCachedView(R.id.llOrderTypeSelector) as LinearLayout)

            // setupVendorList and setupCarrierTypeSelector both read MainActivity's vendorOptions,
            // and setupCarrierTypeSelector also stores the expanded list through selectVendors.
            setupVendorList()
            setupCarrierTypeSelector()
            val fabVendorList = getCachedView(R.id.fabVendorList) as FloatingActionButton
            fabVendorList.scaleType = ImageView.ScaleType.FIT_CENTER

        } else {

            // Destination flow
            Utils.showView(getCachedView(R.id.ivVendorIcon) as ImageView)
            Utils.showView(getCachedView(R.id.llVendorName) as LinearLayout)
            Utils.hideView(getCachedView(R.id.ll_successful_pairing) as LinearLayout)
            Utils.hideView(getCachedView(R.id.rl_pair_dedicated) as RelativeLayout)
            Utils.showView(getCachedView(R.id.spPairing) as Spinner)
        }

        // Dedicated multi-destination flow
        if (StorageUtils.isDedicatedMultiDestination) {

            gone(getCachedView(R.id.ll_instructions) as LinearLayout)
            Utils.showView(getCachedView(R.id.llWayPointNotes) as LinearLayout)

            setupWayPointNotes()
        }
    }

    /**
     * With paymentPlan 1, a balance that covers the cost shows the balance. Otherwise, for Kenyan
     * or Ivorian users the label follows paymentMethod (5, 1, 2 or 0, with other values leaving it
     * unchanged), and for other users it follows whether a card is selected. Any other plan, or no
     * stored user, shows post-paid. For example, a balance of 300 against a cost of 500 falls
     * through to the method labels.
     */
    @SuppressLint("SetTextI18n")
    fun updatePaymentMethod() {
        user = StorageUtils.user
        card = Utils.selectedPaymentCard

        selectedVendor?.let { vendor ->

            val currentUser = user
            if (currentUser != null && currentUser.paymentPlan == 1) {

                // Both sides are dereferenced with !!, so a stored user with a null runningBalance
                // throws here.
                if (currentUser.runningBalance!! >= vendor.cost!!) {

                    (getCachedView(R.id.tvPaymentMethod) as TextView).text = String.format(
                        getString(R.string.text_balance),
                        currentUser.defaultCurrency,
                        Utils.formatNumber(currentUser.runningBalance!!)
                    )

                } else {

                    if (Utils.isUserKenyan(requireContext()) || Utils.isUserIvorian(requireContext())) {

                        when (user?.paymentMethod) {

                            5 -> {
                                (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_cash_on_delivery)
                            }

                            1 -> {
                                (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_mpesa)
                            }

                            2 -> {
                                card?.let {
                                    (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                        String.format(getString(R.string.text_card_payment_prefix), it.cardNumber?.take(4))
                                }
                            }

                            0 -> {

                                (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_payment_methods)
                            }
                        }

                    } else {

                        if (card != null) {
                            (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                String.format(getString(R.string.text_card_payment_prefix), card?.cardNumber?.take(4))
                        } else {

                            (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                                getString(R.string.text_payment_methods)
                        }
                    }
                }

            } else {
                (getCachedView(R.id.tvPaymentMethod) as TextView).text =
                    getString(R.string.text_account_post_paid)
            }
        }
    }

    /**
     * If the confirmation is visible, back only cancels the countdown and hides it. Otherwise it
     * leaves the form through goBack. The pairing and confirmation flags are set to true in both
     * cases.
     */
    fun handleBackPress() {
        isDriverPaired = true

        confirmationShown = true
        val confirmation = getCachedView(R.id.clOrderConfirmationDetails) as ConstraintLayout

        if (confirmation.visibility == View.VISIBLE) {
            if (::countDownTimer.isInitialized) {
                countDownTimer.cancel()
            }
            Utils.hideView(confirmation)
        } else {
            goBack()
        }
    }

    /**
     * Clears both vendor lists, the scheduled dates and the pending schedule date, and resets the
     * primary option spinner, so the next vendor selection starts from nothing.
     */
    fun goBack() {

        (getCachedView(R.id.spPrimaryOption) as Spinner).setSelection(0)

        // Vendors/courier Types
        mainActivity!!.vendorOptions.clear()
        vendorOptions.clear()

        analytics.trackEvent("Go Back")

        mainActivity?.fromDate = null
        mainActivity?.toDate = null
        mainActivity?.bottomSheetUtils?.processBackPress()
        (getCachedView(R.id.tvDiscountInformation) as TextView).visibility = View.GONE
        mainActivity?.bottomSheetUtils?.scheduleFragment?.setPendingScheduleDate(null)
        isDriverPaired = true
    }

    /**
     * Every lookup is cast with as, so the fragment's view must exist with each of these ids, or
     * the cast of a null result throws. The driver becomes null, and isDriverPaired is set to
     * true.
     */
    fun resetForm() {

        // Pick up time and note
        (getCachedView(R.id.tvPickUpTime) as TextView).setTextColor(resources.getColor(R.color.colorDivider))
        (getCachedView(R.id.tvPickUpTime) as TextView).text =
            getString(R.string.text_as_soon_as_possible)
        (getCachedView(R.id.etNote) as EditText).text.clear()

        // Load details
        (getCachedView(R.id.etLoadType) as EditText).text.clear() // Load type
        (getCachedView(R.id.etLoadWeight) as EditText).text.clear() // Load weight
        (getCachedView(R.id.etPairNumberPlate) as EditText).text.clear() // Pair number plate

        // Additional Instructions section
        additionalInstructions.clear()

        // Reset Drop-down lists
        (getCachedView(R.id.spPrimaryOption) as Spinner).setSelection(0)
        (getCachedView(R.id.spSecondaryOption) as Spinner).setSelection(0)
        (getCachedView(R.id.spPairing) as Spinner).setSelection(0) // Pairing

        // Clear Radio Groups
        (getCachedView(R.id.rgOptions) as RadioGroup).clearCheck()

        // Temperature and loaders
        val temperaturePicker = getCachedView(R.id.npTemperature) as NumberPicker
        temperaturePicker.value = 0
        val loadersPicker = getCachedView(R.id.npLoaders) as NumberPicker
        loadersPicker.value = 0

        // Remove user(driver) details card view
        driver = null
        Utils.hideView(getCachedView(R.id.llLoaderSelector) as LinearLayout)
        Utils.hideView(getCachedView(R.id.flDriverDetailsPairing) as FrameLayout)
        Utils.hideView(getCachedView(R.id.llNumberPlateError) as LinearLayout)

        // Reset values
        isDriverPaired = true

    }

    /**
     * Integer division truncates, so 14980 ms shows as 14 and any value under 1000 ms shows as 0.
     */
    fun updateCountDownText() {
        val remainingSeconds = (countDownMillis / 1000).toInt().toString()
        (getCachedView(R.id.tvCountDown) as TextView).text = resources.getString(R.string.count_down_seconds, remainingSeconds)
    }

    /**
     * Reports the flag kept by showOrderConfirmation, onVendorSelected and handleBackPress, not
     * whether the panel is actually visible.
     */
    fun isConfirmationShown(): Boolean = confirmationShown

    /**
     * Called by MainActivity on resume: refreshes the payment label from the stored user and card.
     */
    fun onHostResumed() = updatePaymentMethod()

    /**
     * Looks a view up by id in this fragment's view, keeping it in viewCache until onDestroyView.
     */
    private fun getCachedView(id: Int): View? {
        // The map is created on first use and keyed by the boxed view id.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id] as View?
        if (view == null) {
            // An id that is not found returns null and is not cached, so a later call looks it up
            // again.
            view = getView()?.findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Clears the cache so that views from the destroyed hierarchy are not returned after the view
     * is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_additional_instructions_pick_up -> {
                showPickUpInstructions();
            }
            R.id.ll_additional_instructions_drop_off -> {
                showDropOffInstructions();
            }
            R.id.tvPickUpTime -> {

                if (!StorageUtils.isNoDestinationOrder()) {
                    googleAnalyticsProvider.logEvent("select_time")
                    mainActivity?.bottomSheetUtils?.scheduleFragment?.showDatePicker(selectedVendor?.vendorId)
                } else {
                    googleAnalyticsProvider.logEvent("select_schedule_order")
                    showDateTimePicker()
                }

            }
            R.id.ib_additional_instructions_drop_off -> {
                showDropOffInstructions()
            }
            R.id.ib_additional_instructions_pick_up -> {
                showPickUpInstructions()
            }

            // Confirms at once, taking the same path as the countdown finishing. The timer is
            // cancelled first so that onFinish does not submit a second time.
            R.id.btnConfirmOrder -> {
                countDownTimer.cancel()
                requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails).visibility = View.GONE
                StorageUtils.deleteVehicleTypePickupTime()
                enableOrderFields()
                validateForm()
            }
            R.id.btnEditOrder -> {
                cancelOrderConfirmation()
                return
            }
            // Toggles the carrier selector and flips the arrow icon to match its new visibility.
            R.id.llOrderTypeSelector -> {
                if (requireView().findViewById<RecyclerView>(R.id.rvCarrierTypeSelector).visibility == View.VISIBLE) {
                    Utils.hideView(requireView().findViewById<RecyclerView>(R.id.rvCarrierTypeSelector))
                    requireView().findViewById<FloatingActionButton>(R.id.fabCarrierTypeToggle)
                        .setImageResource(R.drawable.ic_down);
                } else {
                    Utils.showView(requireView().findViewById<RecyclerView>(R.id.rvCarrierTypeSelector))
                    requireView().findViewById<FloatingActionButton>(R.id.fabCarrierTypeToggle)
                        .setImageResource(R.drawable.ic_up)
                }
            }
            // A user of type 1 on paymentPlan 2 only sees a message. For others, PaymentMethods
            // opens only when the balance is below the price, and the price counts as 0 when no
            // vendor is selected.
            R.id.llPaymentMethod -> {
                if (user?.userType != null && user?.userType == 1 && user?.paymentPlan == 2) {
                    Utils.showMessage(context, R.string.text_post_paid_account_message)
                } else {
                    val price: Int = selectedVendor?.cost ?: 0
                    if (user!!.runningBalance!! < price) {
                        val intent = Intent(activity, PaymentMethods::class.java)
                        intent.putExtra("vendor_type", selectedVendor?.vendorId)
                        if (selectedVendor?.orderNumber != null) {
                            intent.putExtra(
                                "order_number",
                                selectedVendor?.orderNumber
                            )
                        } else {
                            intent.putExtra("order_number", selectedVendor?.pricingUuid)
                        }
                        intent.putExtra("cost", price)
                        startActivity(intent)
                    }
                }
            }
            // Clearing the text also runs the plate watcher, which hides the clear icon for empty
            // text. The driver becomes null.
            R.id.ivClearNumberPlate -> {
                requireView().findViewById<EditText>(R.id.etPairNumberPlate).text.clear()
                Utils.hideView(requireView().findViewById<FrameLayout>(R.id.flDriverDetailsPairing))
                Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llNumberPlateError))
                driver = null
            }
            R.id.llPromoCode -> {
                cardHelper?.show(fragmentManager!!, "promo bottom sheet")
            }
            R.id.fabBack -> {
                goBack()
                return
            }
            // A stored promo of 500 on a cost of 400 is capped to 400. A stored 0.1 on a cost of
            // 2000 gives 200, which is above a max discount of 150, so 150 is used. The capped
            // amount replaces the stored value, so a later press reads 150 and treats it as a flat
            // amount.
            R.id.bPlaceOrder -> {
                var promoAmount = 0F
                val userInputPromoAmount = Utils.sharedPreferenceReadFloat(mainActivity!!, "promoAmount")

                if (userInputPromoAmount != null) {
                    promoAmount = userInputPromoAmount
                }

                var promoMaxDiscount = 0F
                val userInputMaxDiscount =
                    Utils.sharedPreferenceReadFloat(mainActivity!!, "promoMaxDiscount")

                if (userInputMaxDiscount != null) {
                    promoMaxDiscount = userInputMaxDiscount
                }

                // Amounts above 1 are used as they are, others as a share of the cost capped at the max discount
                var amountToSave: Float = when {
                    promoAmount > 1 -> promoAmount
                    promoAmount * selectedVendor!!.cost > promoMaxDiscount -> promoMaxDiscount
                    else -> promoAmount * selectedVendor!!.cost
                }

                if (selectedVendor!!.cost <= amountToSave) {
                    amountToSave = selectedVendor!!.cost.toFloat()
                }
                Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", amountToSave)

                // Balance plus promo covers the cost
                if (user!!.runningBalance!! + amountToSave >= selectedVendor!!.cost) {
                    user?.paymentMethod = 11
                    StorageUtils.saveUser(user)
                }

                if (user?.paymentMethod == 0) {
                    Utils.showMessageFromString(requireActivity(), getString(R.string.text_select_payment_method))
                    val intent = Intent(activity, PaymentMethods::class.java)
                    intent.putExtra("vendor_type", selectedVendor?.vendorId)
                    if (selectedVendor?.orderNumber != null) {
                        intent.putExtra(
                            "order_number",
                            selectedVendor?.orderNumber
                        )
                    } else {
                        intent.putExtra("order_number", selectedVendor?.pricingUuid)
                    }
                    intent.putExtra("cost", selectedVendor!!.cost)
                    startActivity(intent)
                } else {
                    // Destination orders need the description and pairing checks first, while
                    // no-destination orders go straight to validateForm.
                    if (!StorageUtils.isNoDestinationOrder()) {
                        validateAndContinue()
                    } else {
                        validateForm()
                    }
                }
            }
            R.id.rl_pair_dedicated -> {
                googleAnalyticsProvider.logEvent("select_preferred_driver")
                showPairingDialog();
            }
        }
    }

    /**
     * Only inflates and injects. View setup waits for onViewCreated, when the synthetic view
     * properties can resolve.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_order_form, container, false)
        Utils.component?.inject(this)
        return rootView
    }

    /**
     * A null date throws at the !!. The same formatted time is written to the ETA line, with the
     * pick-up prefix, and to the pick-up field, which switches to the primary text color.
     */
    fun setPickUpTime(date: Date?) {
        val logData = ParametersBuilder()
        logData.param("pick_up_time", DateTimeUtils.formatOrderFormEtaTime(date!!))
        googleAnalyticsProvider.logEventWithParams("select_pickup_time", logData)
        val orderETA: TextView = requireView().findViewById(R.id.tvPickUpTime)
        val pickupETA: TextView = requireView().findViewById(R.id.tvEta)
        pickupETA.text = String.format(
            getString(R.string.text_pickup_prefix),
            DateTimeUtils.formatOrderFormEtaTime(date)
        )
        orderETA.text = DateTimeUtils.formatOrderFormEtaTime(date)
        orderETA.setTextColor(
            ResourcesCompat.getColor(
                resources, R.color.colorPrimaryText, null
            )
        )
    }

    /**
     * Each resume restarts the countdown length at 15 seconds, hides any open confirmation and
     * subscribes to the running balance again.
     */
    override fun onResume() {
        super.onResume()
        countDownMillis=15000
        Utils.hideView(requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails))
        observeBalance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Exactly one carrier setter acts for the current vendor when a vehicle type is stored. The
     * stored pick-up time then replaces the default as-soon-as-possible text.
     */
    fun restoreSelections() {
        setBikeCarrierSelection()
        setPickUpCarrierSelection()
        setTruckCarrierSelection()
        setDefaultCarrierSelection()
        restorePickUpTime()
        onSetupComplete()
    }

    private fun onSetupComplete() {}
}
