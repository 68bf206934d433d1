package com.cysavio.view.fragments

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.DriverItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import java.util.Date

class OrderForm : Fragment(), View.OnClickListener {

    lateinit var rootView: View
    private var pairingPromptOptions: List<String>? = null
    private var confirmationShown = false
    private var hasDropOffInstructions = false
    private var countDownMillis = 15000L

    private var mainActivity: MainActivity? = null
    private var selectedVendor: VendorOptionItem? = null
    private var user: UserItem? = null
    private var cardHelper: PromoBottomSheet? = null
    private var driver: DriverItem? = DriverItem()
    private lateinit var countDownTimer: CountDownTimer
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_additional_instructions_pick_up -> {
                showPickUpInstructions();
            }
            R.id.ll_additional_instructions_drop_off -> {
                showDropOffInstructions();
            }
            R.id.tvPickUpTime -> {

                // Regular orders use the schedule fragment's picker for the vendor. No-destination
                // orders use this fragment's own date and time picker.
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

            R.id.btnConfirmOrder -> {
                // countDownTimer is lateinit and must be started before this tap. Cancelling it
                // first stops the countdown from running on after the user confirms.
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
            R.id.llOrderTypeSelector -> {
                // The arrow shows down while the list is hidden and up while it is shown.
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
            R.id.llPaymentMethod -> {
                // userType 1 with paymentPlan 2 gets a message instead of the payment screen.
                if (user?.userType != null && user?.userType == 1 && user?.paymentPlan == 2) {
                    Utils.showMessage(context, R.string.text_post_paid_account_message)
                } else {
                    // With no selected vendor the price is 0, so the screen opens only for a
                    // negative balance.
                    val price: Int = selectedVendor?.cost ?: 0
                    // Both user and its runningBalance must be non-null here, or this throws.
                    // Payment methods only open when the balance is below the cost.
                    if (user!!.runningBalance!! < price) {
                        val intent = Intent(activity, PaymentMethods::class.java)
                        intent.putExtra("vendor_type", selectedVendor?.vendorId)
                        // Falls back to pricingUuid when the vendor has no order number yet.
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
            R.id.ivClearNumberPlate -> {
                requireView().findViewById<EditText>(R.id.etPairNumberPlate).text.clear()
                Utils.hideView(requireView().findViewById<FrameLayout>(R.id.flDriverDetailsPairing))
                Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llNumberPlateError))
                // Clearing the plate also drops any paired driver, not just the text.
                driver = null
            }
            R.id.llPromoCode -> {
                // Needs the fragment to be attached, since fragmentManager is forced non-null.
                cardHelper?.show(fragmentManager!!, "promo bottom sheet")
            }
            R.id.fabBack -> {
                goBack()
                return
            }
            R.id.bPlaceOrder -> {
                var promoAmount = 0F
                val userInputPromoAmount = Utils.sharedPreferenceReadInt(mainActivity!!, "promoAmount")

                if (userInputPromoAmount != null) {
                    promoAmount = userInputPromoAmount
                }

                var promoMaxDiscount = 0F
                val userInputMaxDiscount =
                    Utils.sharedPreferenceReadInt(mainActivity!!, "promoMaxDiscount")

                if (userInputMaxDiscount != null) {
                    promoMaxDiscount = userInputMaxDiscount
                }

                // Amounts above 1 are used as they are, others as a share of the cost capped at the max discount
                var amountToSave: Float = when {
                    promoAmount > 1 -> promoAmount
                    promoAmount * selectedVendor!!.cost > promoMaxDiscount -> promoMaxDiscount
                    else -> promoAmount * selectedVendor!!.cost
                }

                // Caps the saving at the order cost, so a flat 200 against a cost of 150 becomes
                // 150 and the total never goes below zero.
                if (selectedVendor!!.cost <= amountToSave) {
                    amountToSave = selectedVendor!!.cost.toFloat()
                }
                // This overwrites the stored promo input with the computed saving. A later tap
                // reads that amount back, and if it is above 1 it is treated as a flat amount.
                Utils.sharedPreferenceWrite(mainActivity!!, "promoAmount", amountToSave)

                // Balance plus promo covers the cost
                if (user!!.runningBalance!! + amountToSave >= selectedVendor!!.cost) {
                    // Persisting 11 keeps the method away from 0, so the check below goes on to
                    // validation instead of opening payment methods.
                    user?.paymentMethod = 11
                    StorageUtils.saveUser(user)
                }

                // A payment method of 0 sends the user to pick one, passing the same vendor, order
                // number and cost extras as the payment row tap.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_order_form, container, false)
        // googleAnalyticsProvider is lateinit and is used by onClick and setPickUpTime, so it must
        // be set before either runs.
        Utils.component?.inject(this)
        return rootView
    }

    fun setPickUpTime(date: Date?) {
        val logData = ParametersBuilder()
        // date must be non-null, or this throws before anything is logged or shown.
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

    override fun onResume() {
        super.onResume()
        // Each resume restarts from a 15 second countdown with the confirmation panel hidden.
        countDownMillis=15000
        Utils.hideView(requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails))
        observeBalance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews2() {
        setBikeCarrierSelection()
        setVendor2CarrierSelection()
        setVendor20CarrierSelection()
        setDefaultCarrierSelection()
        restorePickUpTime()
        onSetupComplete()
    }

    private fun onSetupComplete() {}

}
