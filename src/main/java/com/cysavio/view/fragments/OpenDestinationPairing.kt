/*
 * Shows a bottom sheet with one row per vendor vehicle, where the user picks a driver for each row
 * and then confirms. The vendor list comes in through the fragment arguments, is read in onCreate,
 * and is expanded and given to DriverPairingAdapter once the view exists. The adapter reports
 * picks and clears through the two listener methods. Those methods keep a row-indexed map, a flat
 * driver list and the host activity's driverMap in step. Confirming copies the drivers into the
 * activity and reports their count through the shared companion callback, which must be assigned
 * before then.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DriverPairingAdapter
import app.network.callbacks.OrderViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.DriverItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import timber.log.Timber

class OpenDestinationPairing : BottomSheetDialogFragment(), View.OnClickListener,
    DriverPairingAdapter.DriverSelectListener, DriverPairingAdapter.DriverClearListener {

    private var activity: MainActivity? = null
    /**
     * Replaced in onCreate by the list from the arguments, and stays empty when no arguments were
     * set.
     */
    private var selectedVendors: ArrayList<VendorOptionItem> = ArrayList()
    /**
     * The same list instance is cleared and refilled on each build, so the adapter and
     * StorageUtils always get the latest expansion.
     */
    private val pairedVendors = ArrayList<VendorOptionItem>()
    private val selectedDrivers = ArrayList<DriverItem>()
    /**
     * Sorted by row index, so re-picking a row replaces its driver and each row gives at most one
     * driver; picking row 2 and then row 0 yields selectedDrivers in the order row 0, row 2.
     */
    private val driversByRow = sortedMapOf<Int, DriverItem>()

    private lateinit var adapter: DriverPairingAdapter
    private lateinit var viewModel: OrderViewModel
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * A vendor with zero or fewer vehicles still gets one row; for vendors A with 2 and B with 0
     * the result is A, A, B.
     */
    private fun buildSelectedVendors(vendors: ArrayList<VendorOptionItem>): ArrayList<VendorOptionItem> {
        pairedVendors.clear()
        // one entry per vehicle of each vendor
        vendors.forEach { vendor ->
            if (vendor.numberOfVehicles > 0) {
                for (i in 0 until vendor.numberOfVehicles) {
                    pairedVendors.add(vendor)
                }
            } else
                pairedVendors.add(vendor)
        }

        StorageUtils.saveSelectedVendors(pairedVendors)

        return pairedVendors
    }

    private fun initView() {

        // Reset on every view creation so that picks from an earlier view stay neither here nor in
        // the activity's driverMap.
        selectedDrivers.clear()
        driversByRow.clear()
        activity = getActivity() as MainActivity?
        activity?.driverMap?.clear()
        // Scoped to the activity, so the adapter shares this view model with other screens of the
        // same activity.
        viewModel = ViewModelProviders.of(activity!!).get(OrderViewModel::class.java)

        this@OpenDestinationPairing.requireView()
            .findViewById<ImageView>(R.id.iv_cancel_dedicated_pairing)
            .setOnClickListener(this)

        this@OpenDestinationPairing.requireView()
            .findViewById<Button>(R.id.btn_confirm_pairing)
            .setOnClickListener(this)

        setupRecyclerView(selectedVendors)
    }

    /**
     * When the list is null, no adapter or layout manager is built.
     */
    private fun setupRecyclerView(vendors: ArrayList<VendorOptionItem>?) {
        vendors?.let {

            adapter = DriverPairingAdapter(
                activity!!,
                requireContext(),
                buildSelectedVendors(it),
                viewModel,
                this,
                this
            )
            layoutManager = ListLinearLayoutManager(
                activity!!,
                LinearLayoutManager.VERTICAL,
                false
            )

            this@OpenDestinationPairing.requireView()
                .findViewById<RecyclerView>(R.id.rv_dedicated_pairing)
                .apply {
                    // Qualified because inside apply the bare names would refer to the
                    // RecyclerView's own layoutManager and adapter properties.
                    this.layoutManager = this@OpenDestinationPairing.layoutManager
                    this.setHasFixedSize(false)
                    this.adapter = this@OpenDestinationPairing.adapter
                }
        }
    }

    /**
     * Drivers are kept in row order, and driverMap is keyed by row index.
     */
    override fun onDriverSelected(selectedDriver: DriverItem, index: Int) {
        driversByRow[index] = selectedDriver
        // The list is rebuilt from the map's values, so it follows row order and not the order of
        // picks.
        selectedDrivers.clear()
        selectedDrivers.addAll(driversByRow.values)
        activity?.driverMap?.put(index, selectedDriver)
    }

    override fun onDriverCleared(index: Int) {
        // Does nothing when no driver is set for the row.
        if (driversByRow.remove(index) != null) {
            selectedDrivers.clear()
            selectedDrivers.addAll(driversByRow.values)
            activity?.driverMap?.remove(index)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm_pairing -> {
                // The activity's list is replaced even when nothing is selected, before the empty
                // check.
                activity?.drivers?.clear()
                activity?.drivers?.addAll(selectedDrivers)
                if (selectedDrivers.size > 0) {
                    try {
                        // Any exception from the callback is logged and the sheet stays open.
                        callback(selectedDrivers.size, true)
                        this@OpenDestinationPairing.dismiss()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                } else {
                    Utils.showMessageFromString(
                        this.context,
                        getString(R.string.text_no_driver_selected)
                    )
                }
            }
            R.id.iv_cancel_dedicated_pairing -> {
                this@OpenDestinationPairing.dismiss()
            }
        }
    }

    companion object {
        fun newInstance(selectedVendors: ArrayList<VendorOptionItem>): OpenDestinationPairing {
            OpenDestinationPairing()
            val bundle = Bundle()
            bundle.putSerializable("selected_vendors", selectedVendors)
            return OpenDestinationPairing().apply {
                arguments = bundle
            }
        }

        /**
         * Held in the companion, so it is shared by every instance and the last assignment wins;
         * it must be set before confirm is tapped.
         */
        lateinit var callback: (pairings: Int, driverSelected: Boolean) -> Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, because the style has to be set before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        arguments?.apply {

            // The key must match the one written in newInstance.
            selectedVendors = this.getSerializable("selected_vendors") as ArrayList<VendorOptionItem>

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_open_destination_pairing, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
