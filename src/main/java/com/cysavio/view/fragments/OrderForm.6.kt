package com.cysavio.view.fragments

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network.callbacks.OrderViewModel
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.CardItem
import com.cysavio.model.DriverItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.OrderTimeValidation
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import de.hdodenhof.circleimageview.CircleImageView

/**
 * This is the order form screen. It restores the stored vehicle type and pick-up time, shows the
 * ETA or schedule message, and shows the result of pairing a driver by number plate.
 */
class OrderForm : Fragment(), View.OnClickListener {
    private var dialogHelper: OrderViewModel? = null
    private var mainActivity: MainActivity? = null
    private lateinit var vehicleTypes: Array<String>
    private var selectedVendor: VendorOptionItem? = null
    private var user: UserItem? = null
    private var card: CardItem? = null
    private var massUnits: List<String>? = null
    private var isCardSelected = false
    private var isDriverPaired = false
    private var hasDropOffInstructions = false
    private lateinit var countDownTimer: CountDownTimer
    lateinit var analytics: AnalyticsTracker
    /**
     * This starts as an empty item rather than null, so reads before pairing see blank fields.
     */
    private var driver: DriverItem? = DriverItem()
    private var pickUpDisplay: String = " "
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    @SuppressLint("SetTextI18n")
    private fun updateDriverDetails(response: JsonObject) {

        val shimmerImage: ImageView = requireView().findViewById(R.id.ivClearNumberPlate)
        Utils.showView(shimmerImage)

        val status: JsonElement = response.get("status")
        // The response must carry a "status" boolean. True means a driver was found for the plate
        // and "data" holds the driver fields. False shows the error container instead.
        if (status.asBoolean) {
            isDriverPaired = true
            val textContainer = requireView().findViewById(R.id.llNumberPlateError) as LinearLayout
            Utils.hideView(textContainer)
            val driverLayout = requireView().findViewById(R.id.flDriverDetailsPairing) as FrameLayout
            Utils.showView(driverLayout)
            val data: JsonElement = response.get("data")
            val dataObject = data.asJsonObject
            val driverImageJson: JsonElement = dataObject.get("rider_photo")
            // Gson's asString throws on a JSON null, so rider_photo, rider_name, registration_no,
            // rider_phone and sim_card_sn must all be present and non-null whenever status is
            // true.
            val driverImage: String? = driverImageJson.asString
            val driverNameJson: JsonElement = dataObject.get("rider_name")
            val driverName: String? = driverNameJson.asString
            val driverRatingJson: JsonElement = dataObject.get("rider_rating")
            // RatingBar takes a float, so the double rating is narrowed here.
            val driverRating = driverRatingJson.asDouble.toFloat()
            val makeJson: JsonElement = dataObject.get("make")
            // A JSON null make or model becomes null here, so the vehicle line at the bottom is
            // only set when both are present. Otherwise it keeps its earlier text.
            val make: String? = if (makeJson.isJsonNull) null else dataObject.get("make").toString()
            val modelJson: JsonElement = dataObject.get("model")
            val model: String? = if (modelJson.isJsonNull) null else dataObject.get("model").toString()
            val carPlateNumberJson: JsonElement = dataObject.get("registration_no")
            val carPlateNumber: String? = carPlateNumberJson.asString
            val phoneNumberJson: JsonElement = dataObject.get("rider_phone")
            val phoneNumber = phoneNumberJson.asString
            val simCardSerialNumberJson: JsonElement = dataObject.get("sim_card_sn")
            val simCardSerialNumber: String? = simCardSerialNumberJson.asString
            // A fresh DriverItem is created, so phone and SIM serial from an earlier pairing never
            // carry over.
            driver = DriverItem()
            driver?.phoneNumber = phoneNumber
            driver?.simCardSerialNumber = simCardSerialNumber
            // mainActivity must already be set, or the !! throws before any driver text is filled.
            Utils.setImage(mainActivity?.applicationContext!!, requireView().findViewById<CircleImageView>(R.id.ivDriverPicture), driverImage)
            val driverNameTextView: TextView = requireView().findViewById(R.id.tvDriverName)
            driverNameTextView.text = driverName
            val driverRatingBar: RatingBar = requireView().findViewById(R.id.rbDriverRating)
            driverRatingBar.rating = driverRating
            if (make != null && model != null) {
                val driverCarDetails: TextView = requireView().findViewById(R.id.tvVehicleMake)
                driverCarDetails.text = "$make $model"
            }
            val carPlateTextView: TextView = requireView().findViewById(R.id.tvVehicleNumberPlate)
            carPlateTextView.text = carPlateNumber
            val paramsEventCompletedOrder = ParametersBuilder()
            paramsEventCompletedOrder.param("driver_phone", phoneNumber)
            googleAnalyticsProvider.logEventWithParams("add_preferred_phone_number", paramsEventCompletedOrder)

        } else {
            val driverNotFoundLayout = requireView().findViewById(R.id.flDriverDetailsPairing) as FrameLayout
            Utils.showView(driverNotFoundLayout)
            val scrollLayout = requireView().findViewById(R.id.llNumberPlateError) as LinearLayout
            Utils.showView(scrollLayout)
        }
        // Scroll to the bottom and focus the number plate field once the layout has updated
        requireView().findViewById<ScrollView>(R.id.svOrderForm).postDelayed({
            requireView().findViewById<ScrollView>(R.id.svOrderForm).fullScroll(View.FOCUS_DOWN)
            requireView().findViewById<EditText>(R.id.etNumberPlate).requestFocus()
        }, 100L)

    }

    private fun setBikeCarrierSelection() {

        // Nothing is selected or logged until a vehicle type has been stored.
        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                // Spinner positions must match the order of this vendor's vehicle type list: any
                // 0, bike with box 1, bike without box 2. A stored type matching none of them
                // leaves the selection unchanged, but the event is still logged.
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
                    val paramsEventCompletedOrder = ParametersBuilder()
                    paramsEventCompletedOrder.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        paramsEventCompletedOrder.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", paramsEventCompletedOrder)
                }
            }
        }
    }

    private fun setVendor20CarrierSelection() {

        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                // The order for this vendor is closed 0, open 1, flat bed 2. It differs from the
                // other vendors, so each mapping has to follow its own adapter.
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
                    val paramsEventCompletedOrder = ParametersBuilder()
                    paramsEventCompletedOrder.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        paramsEventCompletedOrder.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", paramsEventCompletedOrder)
                }
            }
        }

    }

    private fun restorePickUpTime() {
        // With no stored time, the field keeps whatever text it already shows.
        if (StorageUtils.pickUpTime != null) {
            requireView().findViewById<TextView>(R.id.tvPickUpTime).text = StorageUtils.pickUpTime
        }
    }

    private fun setVendor2CarrierSelection() {
        if (StorageUtils.vehicleType != null) {
            if (selectedVendor != null) {
                // The order for this vendor is any 0, open 1, closed 2. Open and closed sit at
                // different positions than in the default list.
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
                    val paramsEventCompletedOrder = ParametersBuilder()
                    paramsEventCompletedOrder.param("vendor_id", selectedVendor?.vendorId.toString())
                    if (vehicleType != null) {
                        paramsEventCompletedOrder.param("carrier_type", vehicleType)
                    }
                    googleAnalyticsProvider.logEventWithParams("select_carrier_type", paramsEventCompletedOrder)
                }
            }
        }
    }

    private fun setDefaultCarrierSelection() {

        if (StorageUtils.vehicleType != null) {
            // This covers every vendor other than 1, 2 and 20, including no selected vendor. In
            // that case vendor_id is logged as the text "null".
            if (selectedVendor == null || selectedVendor!!.vendorId != 1) {
                if (selectedVendor == null || selectedVendor!!.vendorId != 2) {
                    if (selectedVendor == null || selectedVendor!!.vendorId != 20) {
                        val vehicleType = StorageUtils.vehicleType
                        // The default order is closed 0, open 1, refrigerated 2.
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
                        val paramsEventCompletedOrder = ParametersBuilder()
                        paramsEventCompletedOrder.param("vendor_id", selectedVendor?.vendorId.toString())
                        if (vehicleType != null) {
                            paramsEventCompletedOrder.param("carrier_type", vehicleType)
                        }
                        googleAnalyticsProvider.logEventWithParams("select_carrier_type", paramsEventCompletedOrder)
                    }
                }
            }
        }

    }

    private fun updateEtaDisplay(vendorOptionItem: VendorOptionItem?) {
        // Availability is checked on selectedVendor, which must be non-null, but the ETA and
        // schedule come from the vendorOptionItem argument. Callers must keep the two in step.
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
            // instead. This branch requires sheduleTime to be non-null, or the !! throws.
            if (OrderTimeValidation.processStandardOrderScheduleMessages(vendorOptionItem?.sheduleTime!!) != 0) {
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
}
