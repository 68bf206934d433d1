/*
 * Binds one row per vendor option. Each row shows the vendor's icon and, for vendors that allow
 * it, a spinner of carrier type labels picked by vendorId. A spinner selection runs through
 * onItemSelected: the chosen label goes into selectedCarrierType, the tracking method for that
 * vendor group sets a spinner position and logs a Firebase event, and computeCarrierType turns the
 * position into a numeric code. saveSelectedVendor then writes the vendor into the stored selected
 * vendors list. Trucks and freight skip the spinner and are saved with code 1 when the row binds.
 * selectedCarrierType, carrierType and vehicleTypes are single fields shared by all rows, so they
 * hold whatever the last selection or bind set.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.RalmedexApplication
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.row_vendor_extra_info.view.*

class CarrierTypeAdapter(
    private val activity: MainActivity,
    private val vendors: ArrayList<VendorOptionItem>,
    private val analytics: AnalyticsTracker
) : RecyclerView.Adapter<CarrierTypeAdapter.VendorViewHolder>() {

    // Last code produced by computeCarrierType for any row; it is also copied into the item before
    // the item is saved.
    private var carrierType: Int = 0
    // Starts as the generic vehicle list. bindCarrierSpinner swaps it per vendorId, and
    // onNothingSelected reads its first entry.
    private var vehicleTypes: List<String> =
        RalmedexApplication.appContext.resources.getStringArray(R.array.vehicle_types).toList()
    private var selectedVendors: ArrayList<VendorOptionItem> = ArrayList()
    // Must be assigned before any spinner selection reaches the tracking methods, or the lateinit
    // access throws.
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    // Label of the most recent selection in any row, read by the three tracking methods to pick a
    // spinner position.
    var selectedCarrierType: String = ""

    inner class VendorViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

    // Acts only for vendorId 1. It maps the bike label to a spinner position (with box 1, without
    // box 2, Any 0), then logs the vendor and label; an unmatched label moves nothing but is still
    // logged.
    private fun trackBikeCarrier(item: VendorOptionItem, holder: CarrierTypeAdapter.VendorViewHolder) {
        if (item.vendorId == 1) {
            val carrierTypeName: String = selectedCarrierType

            when (carrierTypeName) {
                "Bike without box" -> holder.itemView.spVehicleCarrierType.setSelection(2)
            }

            when (carrierTypeName) {
                "Bike with box" -> holder.itemView.spVehicleCarrierType.setSelection(1)
            }

            when (carrierTypeName) {
                "Any" -> holder.itemView.spVehicleCarrierType.setSelection(0)
            }

            val params = ParametersBuilder().apply {
                param("vendor_id", item.vendorId.toString())
                param("carrier_type", carrierTypeName)
            }
            googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
        }
    }

    private fun computeCarrierType(
        item: VendorOptionItem,
        holder: CarrierTypeAdapter.VendorViewHolder,
        position: Int
    ) {
        // Maps the chosen spinner entry to the carrier type code of the vendor
        val spinner = holder.itemView.spVehicleCarrierType
        val selectedItem = spinner.selectedItemPosition
        var computedType = 1

        // Example: vendor 1 at positions 0, 1, 2 gives 2, 1, 0; vendor 2 gives 2, 0, 1; every
        // other vendor gets 1 at each position. A position outside 0 to 2 keeps the default 1.
        when (selectedItem) {
            0 -> {
                computedType = if (item.vendorId == 1 || item.vendorId == 2) {
                    2
                } else {
                    1
                }
            }
            1 -> {
                computedType = if (item.vendorId == 1) {
                    1
                } else if (item.vendorId == 2) {
                    0
                } else {
                    1
                }
            }
            2 -> {
                computedType = if (item.vendorId == 1) {
                    0
                } else {
                    1
                }
            }
        }
        // The result goes both to the shared field and into the item, and the item is then saved
        // at this row's adapter position.
        carrierType = computedType
        item.carrierType = carrierType
        saveSelectedVendor(item, position)
    }

    // Vendor 2 counterpart of trackBikeCarrier: Open goes to position 1, Closed to 2 and Any to 0,
    // then the event is logged.
    private fun trackPickUpCarrier(item: VendorOptionItem, holder: CarrierTypeAdapter.VendorViewHolder) {
        if (item.vendorId == 2) {
            val carrierTypeName: String = selectedCarrierType

            when (carrierTypeName) {
                "Open" -> holder.itemView.spVehicleCarrierType.setSelection(1)
            }

            when (carrierTypeName) {
                "Closed" -> holder.itemView.spVehicleCarrierType.setSelection(2)
            }

            when (carrierTypeName) {
                "Any" -> holder.itemView.spVehicleCarrierType.setSelection(0)
            }

            val params = ParametersBuilder().apply {
                param("vendor_id", item.vendorId.toString())
                param("carrier_type", carrierTypeName)
            }
            googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
        }
    }

    // Covers every vendorId other than 1 and 2, with the same Open, Closed and Any positions as
    // the pick-up list.
    private fun trackOtherCarrier(item: VendorOptionItem, holder: CarrierTypeAdapter.VendorViewHolder) {
        if (item.vendorId != 1 && item.vendorId != 2) {
            val carrierTypeName: String = selectedCarrierType

            when (carrierTypeName) {
                "Closed" -> holder.itemView.spVehicleCarrierType.setSelection(2)
            }

            when (carrierTypeName) {
                "Open" -> holder.itemView.spVehicleCarrierType.setSelection(1)
            }

            when (carrierTypeName) {
                "Any" -> holder.itemView.spVehicleCarrierType.setSelection(0)
            }

            val params = ParametersBuilder().apply {
                param("vendor_id", item.vendorId.toString())
                param("carrier_type", carrierTypeName)
            }
            googleAnalyticsProvider.logEventWithParams("select_carrier_type", params)
        }
    }

    // The vendorId checks of the three methods don't overlap, so exactly one of them sets the
    // spinner and logs per selection.
    private fun trackCarrierSelection(item: VendorOptionItem, holder: CarrierTypeAdapter.VendorViewHolder) {
        trackBikeCarrier(item, holder)
        trackPickUpCarrier(item, holder)
        trackOtherCarrier(item, holder)
    }

    private fun bindCarrierSpinner(
        item: VendorOptionItem,
        holder: CarrierTypeAdapter.VendorViewHolder,
        itemPosition: Int
    ) {
        val spinner = holder.itemView.spVehicleCarrierType
        // Rows are recycled, so this undoes what an earlier bind for a van, truck or freight
        // vendor hid.
        spinner.isEnabled = true
        Utils.showView(holder.itemView.llCarrierTypeSpinner)
        Utils.hideView(holder.itemView.llUnclickable)

        // Vans, trucks and freight get no carrier type choice
        when (item.vendorId) {
            // Vendor 3 shows a fixed van label and, unlike trucks and freight, saves no carrier
            // type at bind time.
            3 -> {
                Utils.hideView(holder.itemView.llCarrierTypeSpinner)
                Utils.showView(holder.itemView.llUnclickable)
                holder.itemView.tvDefaultType.text = activity.resources.getString(R.string.text_van)
            }
            else -> {
                if (Utils.isVendorATruck(item.vendorId) || Utils.isVendorFreight(item.vendorId)) {
                    Utils.hideView(holder.itemView.llCarrierTypeSpinner)
                    Utils.showView(holder.itemView.llUnclickable)
                    // No spinner selection fires for these rows, so code 1 is saved as soon as the
                    // row binds.
                    item.carrierType = 1
                    saveSelectedVendor(item, itemPosition)
                } else
                    when (item.vendorId) {
                        // vehicleTypes is one field shared by all rows. Each bind of a vendor
                        // replaces it for every row.
                        1 -> vehicleTypes =
                            RalmedexApplication.appContext.resources.getStringArray(R.array.bike_types)
                                .toList()
                        2 -> vehicleTypes =
                            RalmedexApplication.appContext.resources.getStringArray(R.array.pick_up_types)
                                .toList()
                        else -> vehicleTypes =
                            RalmedexApplication.appContext.resources.getStringArray(R.array.vehicle_types)
                                .toList()
                    }

                // A new adapter is built on each bind from the list just chosen. The listener
                // captures it, so label lookups use this row's list rather than the shared field.
                val spinnerArrayAdapter = ArrayAdapter<String>(
                    activity, R.layout.layout_spinner_item,
                    vehicleTypes
                )
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.adapter = spinnerArrayAdapter

                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Reads the label from this row's spinner adapter, so it matches the
                        // position.
                        selectedCarrierType = spinnerArrayAdapter.getItem(position) ?: ""
                        // Order matters: tracking reads the label set just above, and
                        // computeCarrierType then reads the spinner position that tracking may
                        // have reset.
                        trackCarrierSelection(item, holder)
                        computeCarrierType(item, holder, itemPosition)
                        StorageUtils.saveCarrierTypeSelectionStatus(true)
                        val properties =
                            Utils.getMixPanelDedicatedOrdersCommonProperties(activity)
                                .apply {
                                    this["Vendor ID"] =
                                        item.vendorId.toString()
                                    this["Carrier type"] = selectedCarrierType
                                }
                        analytics.trackWithProperties(
                            "No destination vendor type selected",
                            properties
                        )
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        selectedCarrierType = vehicleTypes[0]
                    }
                }
            }
        }
    }

    // Precondition: a stored selected vendors list exists and has an index at position, or the !!
    // or the indexed set throws. The list is read fresh each time, so slots saved by other rows
    // are kept and only this row's slot is replaced.
    private fun saveSelectedVendor(item: VendorOptionItem, position: Int) {
        selectedVendors.clear()
        selectedVendors = StorageUtils.getFullSelectedVendorsList()!!
        selectedVendors[position] = item
        StorageUtils.saveSelectedVendors(selectedVendors)
    }

    override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
        holder.itemView.ivVendorIcon.setImageResource(Utils.getVendorSideIcon(vendors[position]))
        bindCarrierSpinner(vendors[position], holder, position)
    }

    override fun getItemCount(): Int {
        return vendors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_vendor_extra_info, parent, false)
        // If getComponent returns null, inject is skipped for this adapter.
        Utils.getComponent()?.inject(this)

        return VendorViewHolder(view)
    }
}
