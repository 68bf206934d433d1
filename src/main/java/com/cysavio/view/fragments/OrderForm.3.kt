package com.cysavio.view.fragments

import android.os.CountDownTimer
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.DriverItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

class OrderForm : Fragment(), View.OnClickListener {
    private var hasDropOffInstructions = false
    private lateinit var dialogHelper: f.i.d.a
    private var countdownEnabled = false
    private var mainActivity: MainActivity? = null
    private lateinit var massUnits: List<String>
    private var selectedVendor: VendorOptionItem? = null
    private var errorMessage: String? = null

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var vehicleTypes: Array<String>

    private lateinit var countDownTimer: CountDownTimer

    private var driver: DriverItem = DriverItem()

    /**
     * Confirmation window in milliseconds (15000 = 15 s). Ticks overwrite it with the time still
     * left.
     */
    private var countDownMillis: Long = 15000

    private fun setupVehicleTypeSpinner() {
        // Setup spinner
        val aa = ArrayAdapter(
            mainActivity!!,
            R.layout.layout_spinner_item, vehicleTypes
        )
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<Spinner>(R.id.spVehicleType)
        spinner.adapter = aa
        val spinnerVehicleType = requireView().findViewById<Spinner>(R.id.spVehicleType)
        spinnerVehicleType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int,
                id: Long
            ) {
                // The temperature row shows only for the third vehicle type of a truck vendor that
                // offers refrigeration. Any other choice hides it again.
                if (position == 2 && Utils.isVendorATruck(selectedVendor?.vendorId) && selectedVendor?.hasRefrigerated!!) {
                    Utils.showView(requireView().findViewById(R.id.llTemperature))
                } else {
                    Utils.hideView(requireView().findViewById(R.id.llTemperature))
                }
                // Vehicle-type choices are tracked only for dedicated multi-destination orders.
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


    private fun cancelOrderConfirmation(){
        // The timer is stopped first so onFinish cannot go ahead with the order after the user has
        // cancelled. This needs startCountDown to have run, since countDownTimer is lateinit.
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
        val spinnerMassUnits = requireView().findViewById<Spinner>(R.id.spMass)
        spinnerMassUnits.onItemSelectedListener = OrderFormSelectionListener()
    }


    private fun bindVendorDetails(vendorOption: VendorOptionItem?) {
        requireView().findViewById<TextView>(R.id.tvPickUpTime).text = resources.getString(R.string.text_as_soon_as_possible)
        requireView().findViewById<ImageView>(R.id.ivSelectedVendor).setImageResource(Utils.getVendorSideIcon(selectedVendor!!))

        requireView().findViewById<TextView>(R.id.tvVendorName).text = vendorOption?.vendorName
        vendorOption.let { updateEtaDisplay(it) }
        // Vendors 20 and 25 without a fixed cost show a bid prompt instead of a price.
        // validateForm requires a minimum amount for the same case.
        if (!vendorOption!!.fixedCost && (vendorOption.vendorId == 20 || vendorOption.vendorId == 25)) {
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                resources.getString(R.string.text_bid_price_prompt).format()
        } else {
            // Ivorian users see the amount before the currency. Everyone else sees the currency
            // first.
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
        val capitalizedVendorName = vendorOption.vendorName!!.capitalize()
        // No-destination orders use the freight call to action, which leaves out the vendor name.
        if (StorageUtils.isNoDestinationOrder()) {
            requireView().findViewById<Button>(R.id.bPlaceOrder).text = resources.getString(R.string.text_order_call_to_action_freight)
        } else {
            requireView().findViewById<Button>(R.id.bPlaceOrder).text =
                resources.getString(R.string.text_order_call_to_action).format(capitalizedVendorName)

        }

    }

    private fun bindOrderSummary() {
        requireView().findViewById<TextView>(R.id.tvBikeType).text =
            requireView().findViewById<Spinner>(R.id.spVehicleType).selectedItem.toString()
        requireView().findViewById<TextView>(R.id.tvCalender).text =
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text.toString()
        val iv: ImageView = requireView().findViewById(R.id.ivSummaryVendor)
        // Unlisted vendor ids fall back to the generic truck icon.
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
     * Empty when more than two locations are selected. Otherwise it is the name of the second
     * location.
     */
    private val secondLocationName: String
        get() = if (mainActivity?.selectedLocations!!.size > 2) "" else mainActivity?.selectedLocations
            ?.get(1)?.placeName.toString()


    /**
     * Each tick stores the time left in countDownMillis, so the next start resumes from there
     * instead of the full 15 s. For example, stopped with 9000 ms left, the next countdown runs 9
     * s.
     */
    private fun startCountDown() {
        countDownTimer = object : CountDownTimer(countDownMillis, 1000) {
            // When time runs out, the confirmation panel is hidden, the stored pickup time is
            // cleared, the fields are unlocked and the order goes ahead without a destination.
            override fun onFinish() {
                countDownTimer.cancel()
                val cargoDetailsUpdate = requireView().findViewById<ConstraintLayout>(R.id.clOrderConfirmationDetails)
                cargoDetailsUpdate.visibility = View.GONE

                StorageUtils.deleteVehicleTypePickupTime()

                unlockOrderFields()
                proceedWithoutDestination()
            }

            override fun onTick(millisUntilFinished: Long) {
                countDownMillis = millisUntilFinished
                updateCountDownText()
            }
        }.start()
        countdownEnabled = true
    }


    private fun showPromo() {
        // A missing promo counts as 0 and hides the promo views. The amount is shown truncated, so
        // 150.7 shows as 150.
        val promoAmount =
            Utils.sharedPreferenceReadInt(mainActivity!!, "promoAmount") ?: 0f
        if (promoAmount > 0) {
            requireView().findViewById<TextView>(R.id.tvPromo).text = promoAmount.toInt().toString()
            Utils.showView(requireView().findViewById(R.id.tvPromo))
            Utils.showView(requireView().findViewById(R.id.tvPromoTitle))
        } else {
            Utils.hideView(requireView().findViewById(R.id.tvPromo))
            Utils.hideView(requireView().findViewById(R.id.tvPromoTitle))
        }
    }

    private fun totalCost(vendorOptions: ArrayList<VendorOptionItem>): Int {
        var total = 0
        for (vendorOption in vendorOptions) {
            // Cost is multiplied by the vehicle count only when there is more than one. For
            // example, 2000 with 3 vehicles adds 6000.
            total += if (vendorOption.numberOfVehicles > 1) vendorOption.cost * vendorOption.numberOfVehicles else vendorOption.cost
        }
        return total
    }

    private fun validateForm() {
        // The old load-type error is cleared before each validation pass.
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

}
