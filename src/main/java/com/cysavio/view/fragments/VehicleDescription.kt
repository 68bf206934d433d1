/*
 * Shows a vehicle type's name, side image and HTML description, and for no-destination orders asks
 * how many vehicles of that type to add. showVehicle picks the mode from
 * StorageUtils.isNoDestinationOrder. In that mode it blanks the description, shows the count
 * field, the OK button and the info icon, and remembers the vehicle; otherwise it hides those
 * controls. The info icon and tvOK switch between the count form and the description text, and the
 * back button either leaves the sheet or returns from the description to the form. On a valid OK
 * the vehicle, with its count, is added to MainActivity.vendorOptions and logged to Firebase
 * Analytics.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

import javax.inject.Inject

class VehicleDescription : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    private var mainActivity: MainActivity? = null
    /**
     * Set only in no-destination mode; btnOK stores the count on it and adds it to the activity's
     * vendorOptions.
     */
    private var selectedVehicle: VendorOptionItem? = null
    /**
     * Kept so the info icon can render the HTML description again after the form mode blanks the
     * text view.
     */
    private var tierDescription: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_vehicle_description, container, false)
        Utils.getComponent()?.inject(this)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        mainActivity = (activity as MainActivity?)

        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnOK).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMoreInformation).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOK).setOnClickListener(this)
    }

    /**
     * Uses requireView, so it must be called after onViewCreated. The current no-destination flag
     * picks which of the two layouts is shown.
     */
    fun showVehicle(vehicle: VendorOptionItem) {
        requireView().findViewById<ImageView>(R.id.ivSelectedVendorSide).setImageResource(Utils.getVendorSideIcon(vehicle))
        requireView().findViewById<TextView>(R.id.tvVehicleName).text = vehicle.vendorName
        requireView().findViewById<TextView>(R.id.tvVehicleDescription).text =
            Html.fromHtml(vehicle.tierDescription)
        tierDescription = vehicle.tierDescription

        //SHOW ONLY IF IS A NO DESTINATION ORDER
        if (StorageUtils.isNoDestinationOrder()) {
            requireView().findViewById<Button>(R.id.btnOK).let { Utils.showView(it) }
            requireView().findViewById<ImageView>(R.id.ivMoreInformation)
                .let { Utils.showView(it) }

            // In form mode the description view starts blank; only the info icon fills it again
            // from tierDescription.
            requireView().findViewById<TextView>(R.id.tvVehicleDescription).text = ""
            requireView().findViewById<TextView>(R.id.tvVendorInformationTitle).text =
                context!!.resources.getString(R.string.text_add_number_of_vehicles, vehicle.vendorName)
            requireView().findViewById<EditText>(R.id.etNumberOfVehicles).let { Utils.showView(it) }
            requireView().findViewById<EditText>(R.id.etNumberOfVehicles).hint =
                context!!.resources.getString(R.string.text_enter_number_of_vehicles, vehicle.vendorName)
            selectedVehicle = vehicle
        } else {
            requireView().findViewById<TextView>(R.id.tvVendorInformationTitle).text =
                context!!.resources.getString(R.string.text_vehicle_information_title)
            requireView().findViewById<EditText>(R.id.etNumberOfVehicles).let { Utils.hideView(it) }
            requireView().findViewById<Button>(R.id.btnOK).let { Utils.hideView(it) }
            requireView().findViewById<ImageView>(R.id.ivMoreInformation)
                .let { Utils.hideView(it) }
        }
    }

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    override fun onClick(view: View) {
        // Each branch is chosen by the clicked view's id.
        when (view.id) {
            R.id.fabBack -> {
                // A visible info icon means the count form is showing, so back leaves the sheet.
                // When the description is open the icon is hidden, and back returns to the form
                // instead. Outside no-destination mode, back always leaves.
                if (requireView().findViewById<ImageView>(R.id.ivMoreInformation).visibility == View.VISIBLE || !StorageUtils.isNoDestinationOrder()) {
                    analytics.trackEvent("Go Back")
                    mainActivity?.bottomSheetUtils?.processBackPress()
                } else {
                    requireView().findViewById<EditText>(R.id.etNumberOfVehicles).let { Utils.showView(it) }
                    requireView().findViewById<Button>(R.id.btnOK).let { Utils.showView(it) }
                    requireView().findViewById<ImageView>(R.id.ivMoreInformation)
                        .let { Utils.showView(it) }
                    requireView().findViewById<TextView>(R.id.tvVehicleDescription).text = ""
                    requireView().findViewById<TextView>(R.id.tvOK).let { Utils.hideView(it) }
                }
            }
            R.id.btnOK -> {
                // A count that is not a number keeps the sheet open and marks the field.
                val etNumberOfVehicles = requireView().findViewById<EditText>(R.id.etNumberOfVehicles)
                // For example, "3" passes, while an empty field or "3.5" fails toIntOrNull. The
                // check is skipped when no vehicle was chosen.
                if (StorageUtils.isNoDestinationOrder() && selectedVehicle != null &&
                    etNumberOfVehicles.text.toString().toIntOrNull() == null) {
                    etNumberOfVehicles.error = etNumberOfVehicles.hint
                    return
                }
                // The sheet is closed before the count is stored and logged.
                mainActivity?.bottomSheetUtils?.processBackPress()

                if (StorageUtils.isNoDestinationOrder()) {
                    selectedVehicle?.let {
                        try {
                            //SAVE NUMBER OF VEHICLES
                            it.numberOfVehicles = requireView().findViewById<EditText>(R.id.etNumberOfVehicles).text.toString().toInt()
                            mainActivity!!.vendorOptions.add(it)
                            val params = ParametersBuilder()
                            // The raw field text is logged as number_of_vehicles, and vehicle_type
                            // is added only when vendorName is non-null.
                            params.param("number_of_vehicles", requireView().findViewById<EditText>(R.id.etNumberOfVehicles).text.toString())
                            it.vendorName?.let { vendorName -> params.param("vehicle_type", vendorName) }
                            googleAnalyticsProvider.logEventWithParams("add_number_vehicles", params)
                        } catch (e: NumberFormatException) {
                            Timber.e(e)
                        }
                    }
                }

                // The field is cleared after every accepted OK, so the next vehicle starts empty.
                requireView().findViewById<EditText>(R.id.etNumberOfVehicles).setText(null)
                Utils.hideKeyboard(mainActivity!!)
            }
            R.id.ivMoreInformation -> {
                // Swaps the count form for the full description and shows tvOK as the way back to
                // the form.
                requireView().findViewById<EditText>(R.id.etNumberOfVehicles).let { Utils.hideView(it) }
                requireView().findViewById<Button>(R.id.btnOK).let { Utils.hideView(it) }
                requireView().findViewById<TextView>(R.id.tvOK).let { Utils.showView(it) }
                requireView().findViewById<ImageView>(R.id.ivMoreInformation)
                    .let { Utils.hideView(it) }
                requireView().findViewById<TextView>(R.id.tvVehicleDescription).setText(
                    Html.fromHtml(
                        tierDescription
                    )
                )
            }
            R.id.tvOK -> {
                // Undoes the info icon: the form returns, the description is blanked and tvOK is
                // hidden. These are the same steps as the back button's else branch.
                requireView().findViewById<EditText>(R.id.etNumberOfVehicles).let { Utils.showView(it) }
                requireView().findViewById<Button>(R.id.btnOK).let { Utils.showView(it) }
                requireView().findViewById<ImageView>(R.id.ivMoreInformation)
                    .let { Utils.showView(it) }
                requireView().findViewById<TextView>(R.id.tvVehicleDescription).text = ""
                requireView().findViewById<TextView>(R.id.tvOK).let { Utils.hideView(it) }
            }
        }
    }
}
