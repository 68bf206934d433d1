/*
 * Fragment that shows order option rows and routes taps on them to bottom sheets owned by the host
 * MainActivity. Each view lookup goes through getCachedView, which stores findViewById results in
 * a map by id, and onDestroyView empties that map. initViews runs from onViewCreated, so listeners
 * are attached only once the view exists. setVendorOption hides and reveals rows by vendor, and
 * must be called after the view is created, since its casts to LinearLayout fail when a lookup
 * returns null.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.network.callbacks.OrderViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import javax.inject.Inject

class OrderOptions : Fragment() , View.OnClickListener {
    lateinit var rootView:View
    @Inject
    lateinit var analytics:AnalyticsTracker
    private var activity: MainActivity? = null
    private var viewModel: OrderViewModel? = null
    private var vendorOption: VendorOptionItem? = null
    private var viewCache: HashMap<Int,View?>?=null

    private fun showBikeOptions() {
        activity?.bottomSheetUtils?.let { it.showVehicleOptionsBottomSheet(vendorOption,false) }
    }
    private fun showLoaderOptions() {
        // Loader is the only row that passes true to the vehicle-options sheet; the bike and
        // pick-up rows both pass false.
        activity?.bottomSheetUtils?.let { it.showVehicleOptionsBottomSheet(vendorOption,true) }
    }
    private fun showPickUpOptions() {
        activity?.bottomSheetUtils?.let { it.showVehicleOptionsBottomSheet(vendorOption,false) }
    }
    private fun showScheduleOptions() {
        activity?.bottomSheetUtils?.let { it.showScheduleBottomSheet() }
    }
    private fun initViews() {
        // The host must be MainActivity, or this cast throws.
        activity = getActivity() as MainActivity?
        viewModel = activity!!.let { ViewModelProviders.of(it).get(OrderViewModel::class.java) }
        (getCachedView(R.id.llScheduleOptions) as LinearLayout).setOnClickListener(this)
        (getCachedView(R.id.llBikeOptions) as LinearLayout).setOnClickListener(this)
        (getCachedView(R.id.llPickUpOptions) as LinearLayout).setOnClickListener(this)
        (getCachedView(R.id.llLoaderOption) as LinearLayout).setOnClickListener(this)
        (getCachedView(R.id.fabBack) as FloatingActionButton).setOnClickListener(this)
    }
    override fun onClick(view: View?) {
        // Branches compare the tapped view against the cached instances, so they match only while
        // the cache holds views from the current hierarchy.
        when (view) {
            (getCachedView(R.id.llScheduleOptions) as LinearLayout?) -> showScheduleOptions()
            (getCachedView(R.id.llBikeOptions) as LinearLayout?) -> showBikeOptions()
            (getCachedView(R.id.llPickUpOptions) as LinearLayout?) -> showPickUpOptions()
            (getCachedView(R.id.llLoaderOption) as LinearLayout?) -> showLoaderOptions()
            (getCachedView(R.id.fabBack) as FloatingActionButton?) -> goBack()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_order_options, container, false)
        // Injection runs before any click can reach goBack, which needs analytics to be set.
        Utils.component?.inject(this)
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
    fun goBack() {
        analytics.trackEvent("Go Back")
        activity?.bottomSheetUtils?.let { it.processBackPress() }
    }
    fun setVendorOption(vendorOption: VendorOptionItem?) {
        this.vendorOption = vendorOption
        (getCachedView(R.id.llBikeOptions) as LinearLayout).visibility = View.GONE
        (getCachedView(R.id.llPickUpOptions) as LinearLayout).visibility = View.GONE
        (getCachedView(R.id.llLoaderOption) as LinearLayout).visibility = View.GONE
        // The three rows are hidden first, so a vendorId of 2 ends with pick-up and loader
        // visible, 3 with loader only, and any other id or a null vendorOption with all three
        // hidden; the schedule row is never changed.
        when (vendorOption?.vendorId) {
            2 -> {
                (getCachedView(R.id.llPickUpOptions) as LinearLayout).visibility = View.VISIBLE
                (getCachedView(R.id.llLoaderOption) as LinearLayout).visibility = View.VISIBLE
            }
            3 -> (getCachedView(R.id.llLoaderOption) as LinearLayout).visibility = View.VISIBLE
        }
    }
    fun clearViewCache(){
        viewCache?.clear()
    }
    // Looks up views by id once and keeps them until the view is destroyed
    fun getCachedView(id:Int):View?{
        // The map is created on first use.
        if (viewCache==null){viewCache= HashMap()}
        var view: View? = viewCache?.get(id)
        if (view==null){
            // With no view yet, or after it is destroyed, this returns null without caching
            // anything.
            val root: View = this.view ?: return null
            view = root.findViewById(id)
            // A null lookup result is stored too, but since get returns null for it, the next call
            // searches again.
            viewCache?.put(id,view)
        }
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Without clearing, a recreated view would be matched against stale views from the old
        // hierarchy.
        clearViewCache()
    }
}
