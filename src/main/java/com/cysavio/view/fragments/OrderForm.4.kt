package com.cysavio.view.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.DriverItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity
import org.joda.time.DateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OrderForm : Fragment(), View.OnClickListener {
    private var formState: f.i.c.a.s? = null
    lateinit var analytics: AnalyticsTracker
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private lateinit var vehicleTypes: Array<String>
    private lateinit var massUnits: List<String>
    private lateinit var pairingPromptOptions: List<String>
    private var additionalInstructions: MutableList<AdditionalInstructionsModel> = mutableListOf()
    private var isCardSelected = false
    private var isRecipientSet = false
    private var confirmationShown = false
    private var hasDropOffInstructions = false
    private var hasPickUpInstructions = false
    private var mainActivity: MainActivity? = null
    private var selectedVendor: VendorOptionItem? = null
    private var user: UserItem? = null
    private var driver: DriverItem = DriverItem()
    private var dropOffDisplay: String? = ""
    private var pickUpDate: Date? = null
    private var cardHelper: OrderFormViewModel? = null
    private var countDownMillis: Long = 15000L
    private val vendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19,
            20, 25, 26)

    private fun refreshSummaryViews() {
        requireView().findViewById<TextView>(R.id.tvPickUp).text =
                mainActivity?.getSelectedLocations()?.get(0)?.placeName
        showDestinations()
        requireView().findViewById<TextView>(R.id.tvNameOfVendor).text =
                selectedVendor?.vendorName
        // Vendor 1 shows the bike label instead of its vendor name. No selected vendor gives null.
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
        // Hidden when the note is empty and never shown again in this method.
        if (requireView().findViewById<TextView>(R.id.tvNotes).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvNotesTitle).visibility = View.GONE
        }
        // Persists the vehicle type, pick-up time and number plate as currently displayed. The
        // vehicle spinner must have a selection.
        StorageUtils.saveVehicleType(requireView().findViewById<Spinner>(R.id.spVehicleType).selectedItem.toString())
        StorageUtils.savePickUpTime(requireView().findViewById<TextView>(R.id.tvPickUpTime).text.toString())
        StorageUtils.saveRider(requireView().findViewById<EditText>(R.id.etPairNumberPlate).text.toString())
        if (requireView().findViewById<TextView>(R.id.tvDestinationName).text.toString() == "") {
            requireView().findViewById<TextView>(R.id.tvDestinationTitle).visibility = View.GONE
        }
        showAdditionalInstructions()
    }

    /**
     * Returns an empty string when there is no activity or no selected location; otherwise the
     * first location's name.
     */
    private fun getPickUpPlaceName(): String? {
        val locations = mainActivity?.getSelectedLocations()
        return if (!locations.isNullOrEmpty()) locations[0].placeName else ""
    }

    private fun showPairingDialog() {
        // Needs mainActivity and its vendor options to be non-null; the !! throws otherwise.
        OpenDestinationPairing.newInstance(mainActivity?.getVendorOptions()!!)
            .show(childFragmentManager, "dedicated_pairing")
        // The callback is registered on the class, not the dialog instance, so the most recently
        // registered one handles the result.
        OpenDestinationPairing.setConfirmCallback { count, success ->
            if (success) {
                Utils.showView(requireView().findViewById(R.id.ll_successful_pairing))
                // Only counts above 1 get "drivers"; 0 and 1 use the singular.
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

    private fun showDropOffInstructions() {
        AdditionalInstructionsSheet.newInstance("drop_off", additionalInstructions, false, -1)
                .show(childFragmentManager, "additonal_intructions")
        // Drop-off and pick-up sheets share one callback slot. The sheet opened last decides which
        // flag is set.
        AdditionalInstructionsSheet.setCallback { data, pickUpAdded, dropOffAdded ->
            additionalInstructions.clear()
            additionalInstructions.addAll(data)
            // The flag is only ever set to true here; removing instructions in the sheet doesn't
            // clear it.
            if (dropOffAdded) {
                hasDropOffInstructions = dropOffAdded
                // Starting the transition before show() lets the layout change animate.
                TransitionManager.beginDelayedTransition(
                    requireView().findViewById<LinearLayout>(R.id.ll_additional_instructions))
                requireView().findViewById<LinearLayout>(R.id.ll_drop_off_intstructions_added).apply { show() }
            }
        }
    }

    private fun showPickUpInstructions() {
        AdditionalInstructionsSheet.newInstance("pick_up", additionalInstructions, false, 0)
                .show(childFragmentManager, "additonal_intructions")
        AdditionalInstructionsSheet.setCallback { data, pickUpAdded, dropOffAdded ->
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

    private fun showDateTimePicker() {
        // Reset to now whenever the picker opens, before anything is chosen, so cancelling leaves
        // the current time here.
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
                                            // DatePicker months are 0-based and Joda's are
                                            // 1-based, so startMonth 0 (January) becomes 1. The
                                            // time of day still comes from when the picker was
                                            // opened.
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
                                            // Keeps the picked date and overwrites only hour and
                                            // minute, so seconds and milliseconds stay as they
                                            // were when the picker opened.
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
                                        // Reached only for an accepted hour; a rejected hour shows
                                        // a message and leaves the pick-up time unchanged.
                                        selectPickUpTime(cal.time, cal)
                                    }
                                },
                                hourOfDay,
                                minute,
                                false
                        )
                        // Needs the fragment to still be attached to a MainActivity when the date
                        // is set.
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
            // Dates run from today through 30 days ahead. Both bounds are local midnight: opened
            // at 15:00 on the 1st, the range is the 1st to the 31st.
            datePickerDialog.datePicker.minDate = DateTime().withTimeAtStartOfDay().millis
            datePickerDialog.datePicker.maxDate = DateTime().plusDays(30).withTimeAtStartOfDay().millis
            datePickerDialog.show()
    }

    /**
     * Vendor 24 hides pairing and vehicle type. Vendor 21 gets runner wording and all others rider
     * wording. Weight, loaders and minimum amount are hidden for every vendor.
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
            // vehicleTypes is only loaded for vendors other than 24. It is lateinit, so reading it
            // after configuring vendor 24 throws unless it was set earlier.
            vehicleTypes = requireContext().resources.getStringArray(R.array.bike_types)
            Utils.showView(requireView().findViewById(R.id.llVehicleType))

            // Vendor 28 keeps the pairing prompt but has its vehicle type row hidden again after
            // being shown above.
            if (selectedVendor?.vendorId == 28) {
                Utils.hideView(requireView().findViewById(R.id.llVehicleType))
            }
        }
        Utils.hideView(requireView().findViewById(R.id.llWeight))
        Utils.hideView(requireView().findViewById(R.id.llAddLoaders))
        Utils.hideView(requireView().findViewById(R.id.llMinAmount))
    }

}
