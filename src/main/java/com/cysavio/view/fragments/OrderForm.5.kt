package com.cysavio.view.fragments

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.ralmedex.co.ke.sendyy.ViewIds
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.DriverItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.activities.PaymentMethods
import com.travijuu.numberpicker.library.NumberPicker

class OrderForm : Fragment(), View.OnClickListener {
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    private var isRecipientSet = false
    private var isDriverPaired = false
    private var hasDropOffInstructions = false
    private var hasPickUpInstructions = false
    private var mainActivity: MainActivity? = null
    private var selectedVendor: VendorOptionItem? = null

    // Vendors for which a description of what is delivered is required
    private val allowedVendorIds = arrayListOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18, 19, 20, 25, 26)

    private var user: UserItem? = null
    private var errorMessage: String? = null
    private var additionalInstructions: List<AdditionalInstructionsModel?>? = ArrayList<AdditionalInstructionsModel?>()
    private var driver = DriverItem()
    private var pickUpDisplay: String? = " "

    private fun submitOrder()
    {
        // A test account's spec text replaces the default only when it is non-empty; otherwise
        // test_specs stays a single space.
        if (user?.testAccount == true) { //if test account was checked
            val pickUpDisplayPlainText =
                requireView().findViewById<View>(ViewIds.et_order_test) as EditText
            if (!TextUtils.isEmpty(pickUpDisplayPlainText.text.toString()))
                pickUpDisplay =
                    pickUpDisplayPlainText.text.toString()

        }

        when {
            // A payment method of 0 means none is chosen, so no order is placed and the user is
            // sent to pick one. A null user skips this branch.
            user?.paymentMethod == 0 -> {
                Utils.showMessageFromString(requireActivity(), getString(R.string.text_select_payment_method))
                val intent: Intent =  Intent(activity, PaymentMethods::class.java)
                intent.putExtra("vendor_type", selectedVendor?.vendorId)
                // The pricing UUID stands in for the order number when the vendor has none yet.
                intent.putExtra("order_number", selectedVendor?.orderNumber ?: selectedVendor?.pricingUuid)
                intent.putExtra("cost", selectedVendor?.cost)
                startActivity(intent)

            }
            StorageUtils.isNoDestinationOrder() && !StorageUtils.isVehicleTypeSelected() -> {
                Utils.showMessageFromString(requireActivity(), getString(R.string.text_vehicle_type_error))
            }
            // This compares the shown text with the "as soon as possible" label, so a
            // no-destination order must have a scheduled time.
            StorageUtils.isNoDestinationOrder() && requireView().findViewById<TextView>(ViewIds.tvPickUpTime).text.toString() ==
                    requireContext().resources.getString(R.string.text_as_soon_as_possible) -> {
                requireView().findViewById<TextView>(ViewIds.tvPickUpTime).error =
                    requireContext().resources.getString(R.string.text_schedule_time_error)
            }
            else -> {

                val additionalLoader =
                    requireView().findViewById<RadioGroup>(ViewIds.rgLoaders)
                val isLoadersNeeded = additionalLoader.checkedRadioButtonId == R.id.rbYes

                val numberOfLoaders =
                    requireView().findViewById<NumberPicker>(ViewIds.npLoaders)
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
                val spCbm = requireView().findViewById<Spinner>(ViewIds.spMass)
                val cbmUnit = spCbm.selectedItemPosition
                // Spinner position 1 means kilograms; every other position, including 0, is sent
                // as tonnes.
                val cbmFormat = if (cbmUnit == 1) "kilograms" else "tonnes" //set the CBM format

                val spVehicle = requireView().findViewById<Spinner>(ViewIds.spVehicleType)
                val vehicleType = spVehicle.selectedItemPosition

                val vendorTypeId = selectedVendor?.vendorId

                // Map the selected vehicle type and vendor to the tab to show
                val vehicleTab = when (vehicleType) {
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
                                // When a vendor has both a flatbed and a refrigerated option, the
                                // flatbed tab (4) wins because it is checked first.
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

                // The tab is switched before the weight check, so it changes even when submission
                // stops there.
                mainActivity?.setSelectedTab(vehicleTab)

                val note = requireView().findViewById<EditText>(ViewIds.etNote).text.toString().trim ()
                // A blank note is not forwarded, so any note already set on the order fragment
                // stays.
                if (note.isNotEmpty()) {
                    mainActivity?.bottomSheetUtils?.orderFragment?.setNote(note)
                }

                if (additionalInstructions?.isNotEmpty() == true) {
                    mainActivity?.bottomSheetUtils?.orderFragment?.setAdditionalInstructions(additionalInstructions)
                }

                val maxTemp =
                    requireView().findViewById<NumberPicker>(ViewIds.npTemperature)
                val actualHighTemp = maxTemp.value

                val loadTypeTextView =
                    requireView().findViewById<EditText>(ViewIds.etLoadType)
                val loadType =
                    loadTypeTextView.text?.toString() ?: "" //what_to_deliver
                val loadTypeBundle = ParametersBuilder()
                loadTypeBundle.param("delivery_item", loadType)
                // Both analytics events are logged before the weight check below, so they still
                // fire when that check stops the order.
                googleAnalyticsProvider.logEventWithParams(
                    "add_delivery_item",
                    loadTypeBundle
                )


                // Only vendor 25 sends a real weight; all others send 0.0.
                var cbmValue= 0.0
                if (selectedVendor?.vendorId == 25) {

                    if (!isRecipientSet) {
                        requireView().findViewById<EditText>(ViewIds.etLoadSize)
                            .error = getString(R.string.text_please_enter_weight_of_your_load)

                        return
                    }
                     cbmValue =
                        requireView().findViewById<EditText>(ViewIds.etLoadSize).text.toString().toDouble()



                }

                var customerAmount: Int? = null
                // Fixed-cost vendors never send a minimum amount; it is read only for vendors 20
                // and 25.
                if(!selectedVendor!!.fixedCost && (selectedVendor?.vendorId == 20 || selectedVendor?.vendorId == 25)){


                    // Empty or non-numeric input gives null here, and Gson's addProperty then
                    // writes customer_min_amount as JSON null.
                    customerAmount = requireView().findViewById<EditText>(ViewIds.etMinAmount).text.toString().trim().toIntOrNull ()


                }


                val body = JsonObject ()

                body.addProperty("test_specs", pickUpDisplay)
                body.addProperty("max_temperature", actualHighTemp)
                body.addProperty("delivery_item", loadType)
                body.addProperty("load_weight", cbmValue.toFloat())
                body.addProperty("load_units", cbmFormat)

                body.addProperty("additional_loader", isLoadersNeeded)
                body.addProperty("no_of_loaders", actualNumberOfLoaders.toInt())
                body.addProperty( "customer_min_amount", customerAmount)




                // With no main activity or bottom sheet, nothing is placed and no message is
                // shown.
                mainActivity?.bottomSheetUtils?.orderFragment?.placeOrder(body, driver)
        }
    }
    }

    private fun validateAndContinue() {
        var isError = false
        // No-destination orders skip the "what to deliver" check.
        if (!StorageUtils.isNoDestinationOrder()) {


            // A null vendor id is not in the list, so the check is skipped.
            if (allowedVendorIds.contains(selectedVendor?.vendorId)) {

                val description = requireView().findViewById<EditText>(ViewIds.etLoadType)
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

        // Description errors stop here, before any pairing message is shown.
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
                requireView().findViewById<EditText>(ViewIds.etPairDriver).requestFocus()
                // Vendor 1 uses the rider wording; all other vendors use the driver wording.
                val driverOrRider = if (selectedVendor?.vendorId == 1)  getString(R.string.text_rider) else getString(R.string.text_driver)
                val infoMessage = String.format(getString(R.string.text_pairing_error), driverOrRider)
                Utils.showMessageFromString(context, infoMessage)
            }
        }
    }
}
