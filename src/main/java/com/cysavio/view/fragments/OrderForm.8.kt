package com.cysavio.view.fragments

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.ViewIds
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
import com.travijuu.numberpicker.library.NumberPicker

/**
 * Order form in the bottom sheet: binds the selected vendor, payment label, instructions and the
 * confirmation countdown. Most views are looked up through getCachedView by ViewIds.
 */
class OrderForm : Fragment(), View.OnClickListener {
    // Other
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    lateinit var analytics: AnalyticsTracker

    // Classes
    private var mainActivity: MainActivity? = null
    private lateinit var layoutManager: LinearLayoutManager

    // Models
    private var selectedVendor: VendorOptionItem? = null
    private val vendorOptions: ArrayList<VendorOptionItem> = ArrayList()

    private var user: UserItem? = null
    private var card: CardItem? = null

    // Count Down timers
    private lateinit var countDownTimer: CountDownTimer

    private var additionalInstructions: MutableList<AdditionalInstructionsModel> = ArrayList()
    /**
     * Starts as an empty item, but resetForm sets it to null, so readers must handle both states.
     */
    private var driver: DriverItem? = DriverItem()

    // Variable
    private var hasDropOffInstructions = false
    private var isDriverPaired = false
    /**
     * Membership here only decides whether required_txt is shown in onVendorSelected.
     */
    private val allowedVendorIds = arrayListOf(
        2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14,
        17, 18, 19, 20, 25, 26,
    )

    /**
     * 15 * 1000 = 15,000 ms, so the countdown starts at 15 seconds.
     */
    private var countDownMillis: Long = 15 * 1000

    private var confirmationShown = false

    fun updatePaymentAccountLabel() {

        // Values other than 0 and 1 leave the label as it was.
        when (StorageUtils.defaultAccount) {

            0 ->

                (getCachedView(ViewIds.tvAccountType) as TextView).setText(R.string.text_personal)

            1 ->

                (getCachedView(ViewIds.tvAccountType) as TextView).setText(R.string.text_business)
        }
    }

    /**
     * Steps run in order, and later flow checks override earlier visibility. The no-destination
     * branch hides required_txt after the vendor-id check, and the multi-destination branch
     * re-hides ll_instructions shown by the no-destination branch.
     */
    fun onVendorSelected(vendor: VendorOptionItem?) {

        selectedVendor = vendor

        // Loads the schedule before vendor details are bound.
        mainActivity?.bottomSheetUtils?.scheduleFragment?.loadInitialSchedule()
        bindVendorDetails(vendor)
        updatePaymentAccountLabel()
        setupDestinationSection()
        updatePaymentMethod()
        updateDelayInformation()
        setupViews2()

        // Reset UI/state
        confirmationShown = false

        Utils.hideView(getCachedView(ViewIds.llWayPointNotes) as LinearLayout)
        StorageUtils.saveCarrierTypeSelectionStatus(false)
        Utils.hideView(getCachedView(ViewIds.llOrderTypeSelector) as LinearLayout)
        Utils.hideView(getCachedView(ViewIds.rvVendorList) as RecyclerView)
        Utils.hideView(getCachedView(ViewIds.rl_pair_dedicated) as RelativeLayout)

        showInstructions()

        // Mark the form as required for these vendors
        if (vendor?.vendorId in allowedVendorIds)
            // A null vendor gives a null id, which is never in the list, so the marker is hidden.
            Utils.showView(getCachedView(ViewIds.required_txt) as TextView)
        else
            Utils.hideView(getCachedView(ViewIds.required_txt) as TextView)

        // No Destination flow
        if (StorageUtils.isNoDestinationOrder) {

            show(getCachedView(ViewIds.ll_instructions) as LinearLayout)

            // Hide vendor details and options
            Utils.hideView(getCachedView(ViewIds.ivVendorIcon) as ImageView)
            Utils.hideView(getCachedView(ViewIds.llVendorName) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.spPairing) as Spinner)
            Utils.hideView(getCachedView(ViewIds.llPairing) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.llAddLoaders) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.llVehicleType) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.rvCarrierTypeSelector) as RecyclerView)
            Utils.hideView(getCachedView(ViewIds.required_txt) as TextView)

            // Show vendor list instead
            Utils.showView(getCachedView(ViewIds.rvVendorList) as RecyclerView)
            Utils.showView(getCachedView(ViewIds.rl_pair_dedicated) as RelativeLayout)
            Utils.showView(getCachedView(ViewIds.llOrderTypeSelector) as LinearLayout)

            setupVendorList()
            setupCarrierTypeSelector()
            val fabVendorList = getCachedView(ViewIds.fabVendorList) as FloatingActionButton
            fabVendorList.scaleType = ImageView.ScaleType.FIT_CENTER

        } else {

            // Destination flow
            Utils.showView(getCachedView(ViewIds.ivVendorIcon) as ImageView)
            Utils.showView(getCachedView(ViewIds.llVendorName) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.ll_successful_pairing) as LinearLayout)
            Utils.hideView(getCachedView(ViewIds.rl_pair_dedicated) as RelativeLayout)
            Utils.showView(getCachedView(ViewIds.spPairing) as Spinner)
        }

        // Dedicated multi-destination flow
        if (StorageUtils.isDedicatedMultiDestination) {

            // This runs after both branches above, so it wins over ll_instructions and undoes the
            // llWayPointNotes hide done at the top.
            gone(getCachedView(ViewIds.ll_instructions) as LinearLayout)
            Utils.showView(getCachedView(ViewIds.llWayPointNotes) as LinearLayout)

            setupWayPointNotes()
        }
    }

    /**
     * Labels are built with String.format from account data.
     */
    @SuppressLint("SetTextI18n")
    fun updatePaymentMethod() {
        user = StorageUtils.user
        card = Utils.selectedPaymentCard

        // With no selected vendor, the label is left unchanged.
        selectedVendor?.let { vendor ->

            val currentUser = user
            // Any plan other than 1, or a missing user, shows the post-paid label.
            if (currentUser != null && currentUser.paymentPlan == 1) {

                // Both runningBalance and vendor.cost must be non-null here, or !! throws. If the
                // balance covers the cost, the balance is shown instead of a payment method.
                if (currentUser.runningBalance!! >= vendor.cost!!) {

                    (getCachedView(ViewIds.tvPaymentMethod) as TextView).text = String.format(
                        getString(R.string.text_balance),
                        currentUser.defaultCurrency,
                        Utils.formatNumber(currentUser.runningBalance!!)
                    )

                } else {

                    if (Utils.isUserKenyan(requireContext()) || Utils.isUserIvorian(requireContext())) {

                        // Unlisted method codes leave the label unchanged.
                        when (user?.paymentMethod) {

                            5 -> {
                                (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_cash_on_delivery)
                            }

                            1 -> {
                                (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_mpesa)
                            }

                            2 -> {
                                // With no selected card, the label is left as it was. Only the
                                // first four characters of the card number are shown.
                                card?.let {
                                    (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                        String.format(getString(R.string.text_card_payment_prefix), it.cardNumber?.take(4))
                                }
                            }

                            0 -> {

                                (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                    getString(R.string.text_payment_methods)
                            }
                        }

                    } else {

                        // Outside those two countries, only a card or the generic payment label is
                        // offered.
                        if (card != null) {
                            (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                String.format(getString(R.string.text_card_payment_prefix), card?.cardNumber?.take(4))
                        } else {

                            (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                                getString(R.string.text_payment_methods)
                        }
                    }
                }

            } else {
                (getCachedView(ViewIds.tvPaymentMethod) as TextView).text =
                    getString(R.string.text_account_post_paid)
            }
        }
    }

    /**
     * Back closes the confirmation overlay if it is open; only otherwise does it leave the form.
     * confirmationShown becomes true on both paths.
     */
    fun handleBackPress() {
        isDriverPaired = true

        confirmationShown = true
        val confirmation = getCachedView(ViewIds.clOrderConfirmationDetails) as ConstraintLayout

        if (confirmation.visibility == View.VISIBLE) {
            // The lateinit timer may never have been started, and touching it uninitialised
            // throws.
            if (::countDownTimer.isInitialized) {
                countDownTimer.cancel()
            }
            Utils.hideView(confirmation)
        } else {
            goBack()
        }
    }

    /**
     * Requires mainActivity to be set, since the !! on its vendor list throws otherwise. Clears
     * the activity's and this fragment's vendor lists together so they stay in step.
     */
    fun goBack() {

        (getCachedView(ViewIds.spPrimaryOption) as Spinner).setSelection(0)

        // Vendors/courier Types
        mainActivity!!.vendorOptions.clear()
        vendorOptions.clear()

        analytics.trackEvent("Go Back")

        mainActivity?.fromDate = null
        mainActivity?.toDate = null
        mainActivity?.bottomSheetUtils?.processBackPress()
        (getCachedView(ViewIds.tvDiscountInformation) as TextView).visibility = View.GONE
        mainActivity?.bottomSheetUtils?.scheduleFragment?.pendingScheduleDate = null
        isDriverPaired = true
    }

    /**
     * Returns inputs, spinners, pickers and driver details to their defaults for a fresh order.
     */
    fun resetForm() {

        // Pick up time and note
        (getCachedView(ViewIds.tvPickUpTime) as TextView).setTextColor(resources.getColor(R.color.colorDivider))
        (getCachedView(ViewIds.tvPickUpTime) as TextView).text =
            getString(R.string.text_as_soon_as_possible)
        (getCachedView(ViewIds.etNote) as EditText).text.clear()

        // Load details
        (getCachedView(ViewIds.etLoadType) as EditText).text.clear() // Load type
        (getCachedView(ViewIds.etLoadWeight) as EditText).text.clear() // Load weight
        (getCachedView(ViewIds.etPairNumberPlate) as EditText).text.clear() // Pair number plate

        // Additional Instructions section
        additionalInstructions.clear()

        // Reset Drop-down lists
        (getCachedView(ViewIds.spPrimaryOption) as Spinner).setSelection(0)
        (getCachedView(ViewIds.spSecondaryOption) as Spinner).setSelection(0)
        (getCachedView(ViewIds.spPairing) as Spinner).setSelection(0) // Pairing

        // Clear Radio Groups
        (getCachedView(ViewIds.rgOptions) as RadioGroup).clearCheck()

        // Temperature and loaders
        val temperaturePicker = getCachedView(ViewIds.npTemperature) as NumberPicker
        // Both pickers are reset to 0.
        temperaturePicker.value = 0
        val loadersPicker = getCachedView(ViewIds.npLoaders) as NumberPicker
        loadersPicker.value = 0

        // Remove user(driver) details card view
        driver = null
        Utils.hideView(getCachedView(ViewIds.llLoaderSelector) as LinearLayout)
        Utils.hideView(getCachedView(ViewIds.flDriverDetailsPairing) as FrameLayout)
        Utils.hideView(getCachedView(ViewIds.flDriverDetailsPairing) as FrameLayout)
        Utils.hideView(getCachedView(ViewIds.llNumberPlateError) as LinearLayout)

        // Reset values
        isDriverPaired = true

    }

    fun updateCountDownText() {
        // Integer division truncates, so 14,999 ms shows "14" and 15,000 ms shows "15".
        val remainingSeconds = (countDownMillis / 1000).toInt().toString()
        (getCachedView(ViewIds.tvCountDown) as TextView).text = resources.getString(R.string.count_down_seconds, remainingSeconds)
    }

    fun isConfirmationShown(): Boolean = confirmationShown
}
