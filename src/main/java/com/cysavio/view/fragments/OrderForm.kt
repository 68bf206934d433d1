package com.cysavio.view.fragments

import android.content.res.Resources
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.adapters.VendorAdapter
import app.adapters.VendorAdapter2
import app.adapters.WayPointNotesAdapter
import app.network.callbacks.OrderViewModel
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity
import java.util.ArrayList
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_order_form.*
import org.json.JSONException
import timber.log.Timber

class OrderForm : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    lateinit var analytics: AnalyticsTracker
    private lateinit var layoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var carrierTypeLayoutManager: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var layoutManager2: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var pickupAdapter: VendorAdapter
    private lateinit var carrierTypeAdapter: VendorAdapter2
    private lateinit var instructionsAdapter: WayPointNotesAdapter
    private  val vendorOptions = arrayListOf<VendorOptionItem>()
    private lateinit var vehicleTypes: Array<String>
    private lateinit var massUnits: List<String>
    private var additionalInstructions: List<AdditionalInstructionsModel> = ArrayList()
    private var isDriverPaired: Boolean = false
    private var isCardSelected: Boolean = false
    private var isRecipientSet: Boolean = false
    private var confirmationShown: Boolean = false
    private var hasDropOffInstructions: Boolean = false
    private var hasPickUpInstructions: Boolean = false
    private lateinit var pairingPromptOptions: List<String>
    private var dialogHelper: OrderViewModel? = null
    private var mainActivity: MainActivity? = null
    private var selectedVendor: VendorOptionItem? = null
    private val allowedVendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19, 20, 25, 26)
    private var user: UserItem? = null
    private var driver: DriverItem = DriverItem()
    private var card: CardItem? = null
    private var pickUpDisplay: String = " "
    private var dropOffDisplay: String = ""
    private var errorMessage: String? = null
    // Keeps the load size in a single-decimal form and flags values outside 18 to 33
    private val loadSizeWatcher = object: TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //DO Nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try{
                // Empty or null text returns before the watcher detaches, so clearing the field
                // sets no error and leaves the schedule state as it was.
                if(s == null || s.isEmpty()) return
                if(s.startsWith(".")){
                    etLoadSize.text.clear()
                }
                // The watcher detaches itself before editing the field, so the append and
                // setSelection below don't re-enter onTextChanged. It is attached again at the
                // end.
                etLoadSize.removeTextChangedListener(this)
                // Scheduling is turned off first and turned back on only when the value falls in
                // range.
                setScheduleSelected(false)
                val number = s.toString()
                if(number.contains(".")){
                    number.replace(".","")
                }
                // After the first digit a point is appended, so typing "2" leaves "2." in the
                // field.
                if(number.length == 1 && !number.contains(".")){
                    etLoadSize.append(".")
                }
                if(number.length > 1) {
                    val dbInput: Double = number.toFloat().toDouble()
                    // Both bounds are inclusive. For example "2.5" parses to 2.5, which is outside
                    // 18.0..33.0, so the error is shown and scheduling stays off.
                    if (dbInput in 18.0..33.0)
                        setScheduleSelected(true)
                    else
                        etLoadSize.error = getString(R.string.text_order_load_size_error)
                }
                else{
                    etLoadSize.error = getString(R.string.text_order_load_size_error)
                }
                // The cursor goes to the length of the text as it arrived in this call, not as it
                // stands after any append.
                etLoadSize.setSelection(number.length)
                etLoadSize.addTextChangedListener(this)
            }catch (ex: Exception){
                Timber.e(ex)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // DO Nothing
        }
    }
    private lateinit var cardHelper: OrderFormViewModel
    private var driverError: Boolean = false
    private var pickUpDate: Date?  = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * The default countdown is 15000 ms, which is 15 seconds.
     */
    private var countDownMillis: Long = 15000L

    private fun setupViews(){
        // The view model is obtained from the activity, so it is shared with other fragments in
        // MainActivity.
        mainActivity = activity as MainActivity?
        dialogHelper = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        vehicleTypes = arrayOf(getString(R.string.text_closed),getString(R.string.text_open),getString(R.string.text_refrigerated))
        massUnits = requireContext().resources.getStringArray(R.array.mass_units).asList()
        pairingPromptOptions = requireContext().resources.getStringArray(R.array.pairing_prompt_options).asList()
        tvAccountType.text = getString(R.string.text_account)
        tvPaymentMethod.text = getString(R.string.text_payment_methods)
        llOne.setOnClickListener(this)
        llTwo.setOnClickListener(this)
        tvPairingOK.setOnClickListener(this)
        btnConfirmRide.setOnClickListener(this)
        ibtnSchedule.setOnClickListener(this)
        ibtnRemoveSchedule.setOnClickListener(this)
        btnSelectCard.setOnClickListener(this)
        btnMoreInfo.setOnClickListener(this)
        rvForceVendorPairing.setOnClickListener(this)
        llPairDriver.setOnClickListener(this)
        ibtnResetDriver.setOnClickListener(this)
        llPairNumber.setOnClickListener(this)
        ibtnReset2.setOnClickListener(this)
        lltoggleSelectDetailsButtonLayout.setOnClickListener(this)
        relativeLayoutCollapseExpand.setOnClickListener(this)
        setupLoaderSelector()
        setupMassSpinner()
        adjustConfirmationScrollHeight()
        // The card-added flag starts false here. observeBalance reads it to decide whether to
        // refresh after a balance update, and clears it again.
        StorageUtils.saveHasAddedCard(false)
        cardHelper = OrderFormViewModel()
    }

    private fun adjustConfirmationScrollHeight() {
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val params = sv_order_confirmation.layoutParams

        // The scroll area takes 65% of the full display height, for example 2000 px gives 1300 px.
        // This uses system display metrics, not the window size.
        var height = (screenHeight * 0.65).roundToInt()

        params.height = height

        sv_order_confirmation.layoutParams = params
    }

    private fun setupDestinationSection() {
        updateTestAccountVisibility()
        setupPairingPrompt()
        // Vehicle type, pairing and number-plate inputs are only set up for orders that have a
        // destination.
        if (!StorageUtils.isNoDestinationOrder()) {
            setupVehicleTypeSpinner()
            setupPairingSpinner()
            setupNumberPlateInput()
        }
    }

    private fun setupPairingPrompt() {
        Utils.hideView(llAbove28Tonne)
        Utils.hideView(llPairingPrompt)
        tvPairingOK.setTextColor(this.resources.getColor(R.color.colorDivider))
        tvPairingPrompt.text = getString(R.string.text_pairing_prompt_driver)
        tvNumberPlatePrompt.text = getString(R.string.text_number_plate_prompt)
        tvErrorTitle.text = getString(R.string.text_driver_not_found)
        tvErrorMessage.text = getString(R.string.text_driver_not_registered)
        // Truck vendors are checked first. Vendor ids 2 and 3 get the pick-up layout, and every
        // other vendor uses configureVendorViews.
        if (Utils.isVendorATruck(selectedVendor?.vendorId)) {
            updateVehicleTypeLayout()
        } else if (selectedVendor?.vendorId == 3 || selectedVendor?.vendorId == 2){
            updatePickUpLayout()
        } else{
            configureVendorViews()
        }
    }

    private fun showInstructions(){
        // This section appears only for orders with a destination that are not dedicated
        // multi-destination. A missing place name is shown as an empty string.
        if(!StorageUtils.isDedicatedMultiDestination() && !StorageUtils.isNoDestinationOrder()){
            ll_additional_instructions.show()
            ll_instructions.gone()
            tv_additional_pick_up.text = String.format(getString(R.string.text_pickup_instructions), getPickUpPlaceName() ?: "")
            tv_additional_drop_off.text = String.format(getString(R.string.text_drop_off_instructions), getSecondLocationName() ?: "")
            if(hasPickUpInstructions){ ll_pick_up_intstructions_added.show() } else { ll_pick_up_intstructions_added.gone() }
            if(hasDropOffInstructions){ ll_drop_off_intstructions_added.show() } else { ll_drop_off_intstructions_added.gone() }
        }
    }

    private fun resetLoadSizeInput(){
        etLoadSize.text.clear()
        // The field is cleared while the watcher is still attached, which is harmless because it
        // returns early on empty text. Removing before adding keeps the watcher registered only
        // once.
        etLoadSize.removeTextChangedListener(loadSizeWatcher)
        etLoadSize.addTextChangedListener(loadSizeWatcher)
    }

    private fun setupLoaderSelector() {
        // Only rbYes shows the loader selector and logs the event. Any other id apart from rbNo
        // leaves its visibility unchanged.
        rbgLoaderSelector.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbYes) {
                Utils.showView(llLoaderSelector)
                googleAnalyticsProvider.logEvent("select_loaders")
            } else if (checkedId == R.id.rbNo) {
                Utils.hideView(llLoaderSelector)
            }
        }
    }

    private fun showOrderConfirmation(){
        // The shown flag is reset each time the confirmation opens.
        confirmationShown = false
        Utils.hideKeyboard(requireActivity())
        Utils.showView(clOrderConfirmationDetails)
        refreshSummaryViews()
        startOrSkipCountdown()
        showPromo()
    }

    private fun observeBalance (){
        dialogHelper?.let {
            // The observer is bound to this fragment's lifecycle. Only SUCCESS results are
            // handled, and other statuses are ignored.
            it.getRunningBalance(selectedVendor?.currency)?.observe(this, Observer<ApiResult> { result ->
                when(result.status){
                    ResultStatus.SUCCESS -> {
                        result.json?.let {
                            try{
                                val newBalance = it.getAsJsonObject("data")?.get("running_balance")?.asInt
                                // If running_balance is missing, the stored balance is kept and
                                // the user is not saved again.
                                if(newBalance != null) {
                                    user?.runningBalance = newBalance
                                    StorageUtils.saveUser(user)
                                }

                            }catch (ex: JSONException){
                                Timber.e(ex)
                            }
                            // The payment method is refreshed whether or not a new balance was
                            // read.
                            updatePaymentMethod()
                            if(StorageUtils.isCardAdded()){
                                if (!StorageUtils.isNoDestinationOrder()) {
                                    refreshOrder()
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

}
