package com.cysavio.view.fragments

import android.app.TimePickerDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.ViewIds
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import app.api.ApiResult
import app.core.data.api.status.Status
import app.core.form.viewmodel.OrderFormViewModel
import app.network.callbacks.OrderViewModel
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime

class OrderForm : Fragment(), View.OnClickListener {

    lateinit var analytics: AnalyticsTracker
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var cardHelper: OrderFormViewModel? = null
    private var dialogHelper: OrderViewModel? = null
    /**
     * This is the baseline that every chosen pick-up or scheduled time is compared against.
     */
    private var pickUpDate: Date? = null
    private var mainActivity: MainActivity? = null
    private var vehicleTypes: Array<String>? = null
    private var massUnits: List<String>? = null
    /**
     * This is 15000 ms, which is 15 seconds.
     */
    private var countDownMillis: Long = 15000
    private var isRecipientSet = false
    private var isCardSelected = false
    private var selectedVendor: VendorOptionItem? = null
    private var countdownEnabled = false
    private var dropOffDisplay: String = ""
    private var pairingPromptOptions: List<String>? = null
    private var hasPickUpInstructions = false
    private var hasDropOffInstructions = false
    private var instructionsAdapter: WayPointNotesAdapter? = null
    private var errorMessage: String? = null

    private fun updateVehicleTypeLayout() {
        // The minimum-amount row is shown only for vendors 20 and 25, and only when their cost is
        // not fixed.
        if (!selectedVendor!!.fixedCost && (selectedVendor?.vendorId == 20 || selectedVendor?.vendorId == 25)) {
            Utils.showView(requireView().findViewById(ViewIds.llMinAmount))
        } else {
            Utils.hideView(requireView().findViewById(ViewIds.llMinAmount))
        }
        requireView().findViewById<TextView>(ViewIds.tvVehicleTypePrompt).text = getString(R.string.text_truck_type_prompt)
        // The later checks overwrite earlier ones. When none of them match, vehicleTypes keeps
        // whatever list it held before.
        if (selectedVendor?.hasFlatbed!!) {
            vehicleTypes = requireContext().resources.getStringArray(R.array.flat_bed_vehicle_types)
        }
        // This is checked after flatbed, so a vendor with both flags ends up with the refrigerated
        // list.
        if (selectedVendor?.hasRefrigerated!!) {
            vehicleTypes =
                requireContext().resources.getStringArray(R.array.refrigerated_vehicle_types)
        }
        // Vendor 25 always ends on the freight list whatever its flags are. Its load size input is
        // reset on every call.
        if (selectedVendor?.vendorId == 25) {
            vehicleTypes =
                requireContext().resources.getStringArray(R.array.freight_vehicle_types)
            Utils.showView(requireView().findViewById(ViewIds.llAbove28Tonne))
            resetLoadSizeInput()
        } else {
            Utils.hideView(requireView().findViewById(ViewIds.llAbove28Tonne))
        }
        Utils.showView(requireView().findViewById(ViewIds.llPairingPrompt))
        Utils.showView(requireView().findViewById(ViewIds.llVehicleType))
        Utils.hideView(requireView().findViewById(ViewIds.llWeight))
        Utils.showView(requireView().findViewById(ViewIds.llAddLoaders))
    }

    private fun updatePickUpLayout() {
        // Vendor 3 hides the vehicle type row and vendor 2 shows it. Any other vendor leaves its
        // visibility unchanged, but the pick-up list is still loaded.
        if (selectedVendor?.vendorId == 3) {
            Utils.hideView(requireView().findViewById(ViewIds.llVehicleType))
        } else if (selectedVendor?.vendorId == 2) {
            requireView().findViewById<TextView>(ViewIds.tvVehicleTypePrompt).text = getString(R.string.text_pickup_type_prompt)
            Utils.showView(requireView().findViewById(ViewIds.llVehicleType))
        }
        vehicleTypes = requireContext().resources.getStringArray(R.array.pick_up_types)
        Utils.showView(requireView().findViewById(ViewIds.llPairingPrompt))
        Utils.hideView(requireView().findViewById(ViewIds.llWeight))
        Utils.hideView(requireView().findViewById(ViewIds.llAddLoaders))
        Utils.hideView(requireView().findViewById(ViewIds.llMinAmount))
    }

    private fun startPairing(number: String) {
        var isMultiSelect = false
        // Lookups for input longer than 8 characters run in multi-select mode. A 9-character input
        // sets the flag, and an 8-character one does not.
        if (number.length > 8) {
            isMultiSelect = true
        }
        // This marks a lookup as in flight. The observer clears it on every emission, whether the
        // lookup succeeded or failed.
        isCardSelected = true
        Utils.showView(requireView().findViewById(ViewIds.pbPairing))
        Utils.hideView(requireView().findViewById(ViewIds.ivClearNumberPlate))
        // A vendor must already be selected, because a null vendorId throws here.
        dialogHelper
            ?.findNumberPlate(number, selectedVendor?.vendorId!!, isMultiSelect)
            ?.observe(this, Observer { ob ->
                isCardSelected = false
                Utils.hideView(requireView().findViewById(ViewIds.pbPairing))

                when (ob.status) {
                    Status.SUCCESS -> {
                        setReadyToSubmit(this, true)
                        handlePairingSuccess(this, ob.json!!)
                    }
                    Status.ERROR -> {
                        val `object` = ob.json
                        if (`object` != null) {
                            // An error body is expected to carry a boolean "status". The message
                            // is read and shown only when that status is false.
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

    private fun enableOrderFields() {
        requireView().findViewById<EditText>(ViewIds.etNote).isEnabled = true
        requireView().findViewById<EditText>(ViewIds.etLoadType).isEnabled = true
        requireView().findViewById<ScrollView>(ViewIds.svPairing).isEnabled = true
        requireView().findViewById<Spinner>(ViewIds.spVehicleType).isEnabled = true
        requireView().findViewById<EditText>(ViewIds.etLoadSize).isEnabled = true
        requireView().findViewById<TextView>(ViewIds.tvPickUpTime).isEnabled = true
        requireView().findViewById<LinearLayout>(ViewIds.llPaymentMethod).isEnabled = true
        // Re-enabling the fields also clears both instruction flags.
        hasDropOffInstructions = false
        hasPickUpInstructions = false
    }

    private fun onPickUpTimeSelected(selectedDate: Date, today: Calendar) {
        // The button is relabelled only for a strictly later time. An equal time keeps the current
        // label, and the label is never reverted here.
        if (selectedDate.after(pickUpDate)) {
            requireView().findViewById<Button>(ViewIds.bPlaceOrder).text =
                getString(R.string.text_schedule_order)
        }
        // pickUpDate must be set before this runs. An equal or later date is accepted, and an
        // earlier one falls back to as soon as possible.
        if (selectedDate.after(pickUpDate) || selectedDate == pickUpDate) {
            mainActivity!!.setFromDate(selectedDate)
            requireView().findViewById<TextView>(ViewIds.tvPickUpTime).text =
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
                        // The range is inclusive of hour 18, so 18:45 passes and 19:00 is
                        // rejected. A rejection clears the from date.
                        Utils.showMessage(requireActivity(), R.string.text_invalid_time)
                        mainActivity!!.setFromDate(null)
                        requireView().findViewById<TextView>(ViewIds.tvPickUpTime).text =
                            context!!.resources.getString(R.string.text_as_soon_as_possible)
                    } else {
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
                        // Only the hour and minute are replaced, so the result keeps the day and
                        // seconds of date.
                        val newCurrentDate = Calendar.getInstance(Locale.getDefault())
                        newCurrentDate.setTime(date)
                        newCurrentDate[Calendar.HOUR_OF_DAY] = hour
                        newCurrentDate[Calendar.MINUTE] = min
                        val deliveryTimeParams = ParametersBuilder()
                        deliveryTimeParams.param("from_time", DateTimeUtils.formatOrderFormEtaTime(newCurrentDate.getTime()))
                        googleAnalyticsProvider.logEventWithParams("add_delivery_time", deliveryTimeParams)
                        applyScheduledDate(this, newCurrentDate.getTime())
                    }
                },
                year,
                mont,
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
            // This clears any earlier validation error once an acceptable day is chosen.
            requireView().findViewById<TextView>(ViewIds.tvPickUpTime).error = null
        } else {
            // A date before pickUpDate resets the from date and shows the past-schedule message.
            mainActivity!!.setFromDate(null)
            requireView().findViewById<TextView>(ViewIds.tvPickUpTime).text =
                context!!.resources.getString(R.string.text_as_soon_as_possible)
            Utils.showMessage(context!!, R.string.text_schedule_past_error)
        }
    }

    private fun applyScheduledTime(selectedDate: Date) {
        // The to date is kept only when it is not before pickUpDate. Otherwise both ends of the
        // schedule are cleared and the field shows as soon as possible.
        if (selectedDate.after(pickUpDate) || selectedDate == pickUpDate) {
            mainActivity!!.setToDate(selectedDate)
        } else {
            Utils.showMessage(requireActivity(), R.string.text_invalid_time)
            mainActivity!!.setFromDate(null)
            mainActivity!!.setToDate(null)
            requireView().findViewById<TextView>(ViewIds.tvPickUpTime).text =
                context!!.resources.getString(R.string.text_as_soon_as_possible)
            Utils.showMessage(context!!, R.string.text_schedule_past_error)
        }
    }

    fun onGoBack() {
        analytics.trackEvent("Go Back")
        // Both calls are skipped when mainActivity or its bottomSheetUtils is null.
        mainActivity?.bottomSheetUtils?.processBackPress()
        mainActivity?.bottomSheetUtils?.showEnterLocationsBottomSheet()
    }

    /**
     * These static wrappers let Java callers reach private members by passing the fragment
     * instance explicitly.
     */
    companion object {

        @JvmStatic
        fun unlockOrderFields(instance: OrderForm) = instance.enableOrderFields()

        @JvmStatic
        fun beginPairing(instance: OrderForm, number: String) =
            instance.startPairing(number)

        @JvmStatic
        fun setInputsLocked(instance: OrderForm, v: Boolean) =
            run { instance.hasDropOffInstructions = v }

        @JvmStatic
        fun selectPickUpTime(instance: OrderForm, date: Date, cal: Calendar) =
            instance.onPickUpTimeSelected(date, cal)

        @JvmStatic
        fun setScheduleSelected(instance: OrderForm, v: Boolean) =
            run { instance.isRecipientSet = v }

        @JvmStatic
        fun handlePairingSuccess(instance: OrderForm, json: JsonObject) =
            instance.updateDriverDetails(json)
    }
}
