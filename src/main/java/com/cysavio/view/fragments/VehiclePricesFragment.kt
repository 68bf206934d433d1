/*
 * Lists vendor vehicle options with prices in a RecyclerView, using a list and sizing values
 * passed as arguments. newInstance packs them, and loadArguments unpacks them both on view
 * creation and again on each visibility hint once the adapter exists. preselectVehicle may select
 * the first vehicle, guarded by MainActivity.trackingActive so it fires only once. updateSelection
 * then marks the vehicle whose displayId matches the id kept in StorageUtils. A tap on a row shows
 * or collapses the description sheet, selects the tapped vehicle and clears the selection on the
 * others.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VendorOptionAdapter
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import javax.inject.Inject

class VehiclePricesFragment : Fragment() {

    lateinit var rootView: View

    private var adapter: VendorOptionAdapter? = null
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private val vehiclePrices = java.util.ArrayList<VendorOptionItem>()
    private var layoutManager: LinearLayoutManager? = null
    private var activity: MainActivity? = null

    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.vehicle_prices, container, false);
        // Injection happens here, so analytics and googleAnalyticsProvider can be used only after
        // onCreateView.
        Utils.getComponent()?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        loadArguments()
    }

    /**
     * Turns selectedVendorSize into a page position. With 2 sizes, 2 becomes 1. With 1 size, any
     * value becomes 0. With 3 sizes, 2 stays 2. It selects the first vehicle only when this
     * fragment's position matches that result.
     */
    private fun preselectVehicle(position: Int?, numberOfSizesAvailable: Int, selectedVendorSize: Int) {
        var selectedSize = selectedVendorSize
        if (numberOfSizesAvailable == 2) {
            selectedSize--
        }
        if (numberOfSizesAvailable == 1) {
            selectedSize = 0
        }
        // Values below 1, including negatives, become 0; a value of 1 is kept.
        if (selectedSize < 1)
            selectedSize = 0
        val mainActivity = activity ?: return
        // trackingActive lives on MainActivity, so once one page has auto-selected, later pages
        // and reloads skip it.
        if (mainActivity.trackingActive) {
            return
        }
        if (position == selectedSize) {
            onVehicleSelected(vehiclePrices[0])
            mainActivity.trackingActive = true
        }
    }

    /**
     * The hint can arrive before onViewCreated; checking the adapter keeps the reload waiting
     * until setupRecyclerView has run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (adapter != null) {
            loadArguments()
        }
    }

    /**
     * preselectVehicle runs before updateSelection, so a vendor id it has just saved is already
     * reflected in the selection flags.
     */
    private fun loadArguments() {
        val bundle = arguments
        if (bundle != null) {
            vehiclePrices.clear()
            // The "list" argument must hold an ArrayList of VendorOptionItem; the unchecked cast
            // throws for any other type.
            vehiclePrices.addAll((bundle.getSerializable("list") as java.util.ArrayList<VendorOptionItem>))
            // getInt returns 0 for any missing key.
            val position = bundle.getInt("position")
            val numberOfSizesAvailable = bundle.getInt("numberOfSizesAvailable")
            val selectedVendorSize = bundle.getInt("selectedVendorSize")
            preselectVehicle(position, numberOfSizesAvailable, selectedVendorSize)
            updateSelection()
        }
    }

    companion object {

        fun newInstance(position: Int, vendorOptions: java.util.ArrayList<VendorOptionItem>, numberOfSizesAvailable: Int, selectedVendorSize: Int ): VehiclePricesFragment {
            val vehiclePricesFragment = VehiclePricesFragment()

            val args = Bundle()
            args.putInt("position", position)
            args.putSerializable("list", vendorOptions)
            args.putInt("numberOfSizesAvailable", numberOfSizesAvailable)
            args.putInt("selectedVendorSize", selectedVendorSize)

            vehiclePricesFragment.arguments = args
            return vehiclePricesFragment
        }
    }

    /**
     * For no-destination orders every item is cleared; otherwise only items whose displayId equals
     * the stored vendor id are selected.
     */
    private fun updateSelection() {
        for (vehicle in vehiclePrices) {
            val selectedVendorId = StorageUtils.getSelectedVendorId()
            if (StorageUtils.isNoDestinationOrder()) {
                vehicle.setSelected(false)
            } else {
                vehicle.setSelected(vehicle.displayId == selectedVendorId)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Switches MainActivity to tab 2, passes the vehicle to the order fragment, saves its id and
     * marks it selected except for no-destination orders.
     */
    private fun onVehicleSelected(vehicle: VendorOptionItem) {
        activity?.selectTab(2)
        activity?.bottomSheetUtils?.orderFragment?.selectVehicleType(vehicle)
        StorageUtils.saveSelectedVendorId(vehicle.displayId)
        vehicle.setSelected(!StorageUtils.isNoDestinationOrder())
    }

    private fun setupRecyclerView() {
        // Both !! calls below require the fragment to be attached to a MainActivity.
        activity = getActivity() as MainActivity?
        adapter = VendorOptionAdapter(activity!!, vehiclePrices)
        layoutManager = ListLinearLayoutManager(getActivity()!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        setupItemClickListener()
    }

    private fun setupItemClickListener() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(RecyclerTouchListener(activity!!, object : RecyclerTouchListener.OnItemGestureListener {
            override fun onItemClick(view: View?, position: Int?) {
                if (position != null && position >= 0) {
                    val clickedVehiclePrice = vehiclePrices[position]

                    val bottomSheetUtils = activity?.bottomSheetUtils
                    // isSelected is read before the loop below updates it, so tapping the vehicle
                    // that is already selected opens its description, while tapping another one
                    // collapses the sheet.
                    if (StorageUtils.isNoDestinationOrder()) {
                        bottomSheetUtils?.showVehicleDescriptionBottomSheet(clickedVehiclePrice)
                        val params = ParametersBuilder()
                        // The vehicle_type parameter is added only when vendorName is non-null;
                        // the event is logged either way.
                        clickedVehiclePrice.vendorName?.let { params.param("vehicle_type", it) }
                        googleAnalyticsProvider.logEventWithParams("select_vehicle_type", params)
                    } else if (clickedVehiclePrice.isSelected()) {
                        analytics.trackEvent("Open Vehicle Description")
                        bottomSheetUtils?.showVehicleDescriptionBottomSheet(clickedVehiclePrice)
                    } else if (bottomSheetUtils != null) {
                        bottomSheetUtils.collapseBottomSheet(bottomSheetUtils.getBottomSheet(R.id.bsVehicleDescription))
                    }

                    // Each entry whose displayId matches triggers onVehicleSelected with the
                    // tapped item, so duplicate ids repeat that call; every other entry is
                    // cleared.
                    for (vehicle2 in vehiclePrices) {
                        if (vehicle2.displayId == clickedVehiclePrice.displayId) {
                            onVehicleSelected(clickedVehiclePrice)
                        } else {
                            vehicle2.setSelected(false)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            }

            // Long presses and double taps are ignored.
            override fun onItemLongPress(view: View?, position: Int?) {
            }

            override fun onItemDoubleTap(view: View?, position: Int?) {
            }
        }))
    }


}
