/*
 * Shows one order's details read from a JSON object: pickup and drop-off names, vendor name and
 * logo, status, total with the user's currency, date and first note. The host activity must be a
 * MainActivity. setupViews caches the host once the view exists, and showOrderDetails reads every
 * view through requireView, so it can only run after onViewCreated. The back button logs an
 * analytics event and hands the back press to the activity's bottom sheet helper. The analytics
 * tracker is injected in onCreateView.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

class TrackingDetails : Fragment(), View.OnClickListener {
    lateinit var rootView: View
    private var mainActivity: MainActivity? = null
    private var user: UserItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_tracking_details, container, false)
        // Fills the injected analytics field; onClick calls it, so this must run before any click
        // can arrive.
        Utils.getComponent()?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Runs from onViewCreated, so the back button is wired only once the view exists.
     */
    private fun setupViews() {
        mainActivity = (activity as MainActivity?)
        user = StorageUtils.getUser()

        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
    }

    fun showOrderDetails(jsonObject: JSONObject?) {
        try {
            val orderNumber = String.format(
                getString(R.string.text_order_details_title),
                jsonObject?.getString("order_no")
            )

            // vendor_id sits under the nested rider object, and this one value picks both the
            // vendor name and the logo.
            val selectedVendor: Int? = jsonObject?.getJSONObject("rider")?.getInt("vendor_id")

            //GET VENDOR NAME
            val vendorName = Utils.getVendorName(selectedVendor!!)

            // The path array is read by position: entry 0 is the pickup and entry 1 the drop-off.
            // Fewer than two entries throws JSONException, which is caught below.
            val pathArray = jsonObject!!.getJSONArray("path")
            val pickupLocation = pathArray.getJSONObject(0).getString("name")
            val dropOffLocation = pathArray.getJSONObject(1).getString("name")

            val deliveryStatus = jsonObject.getInt("delivery_status")
            val confirmStatus = jsonObject.getInt("confirm_status")
            // The status text comes from both the delivery and confirm codes. The total below
            // trims the leading space left when the user has no default currency.
            val orderStatus = Utils.getOrderStatus(deliveryStatus, confirmStatus, requireActivity())

            //DISPLAYED CURRENCY
            val total = String.format("%s %s", StorageUtils.getUser()?.defaultCurrency ?: "", Utils.formatNumber(jsonObject.getInt("amount"))).trim()
            val orderDate = jsonObject.getString("date_time")

            val orderNotesArray = jsonObject.getJSONArray("order_notes")
            // Only the first order note is used. An empty notes array throws JSONException before
            // any view is updated.
            val orderNote = orderNotesArray.getJSONObject(0).getString("msg")

            //VENDOR LOGO
            val drawableId = Utils.getVendorOrderHistoryIcon(selectedVendor)
            requireView().findViewById<ImageView>(R.id.ivVendorLogo).setImageResource(drawableId)

            requireView().findViewById<TextView>(R.id.tvOrderNumber).text = orderNumber

            requireView().findViewById<TextView>(R.id.tvVendorName).text = vendorName

            requireView().findViewById<TextView>(R.id.tvPickupName).text = pickupLocation
            requireView().findViewById<TextView>(R.id.tvDestinationName).text = dropOffLocation

            requireView().findViewById<TextView>(R.id.tvOrderStatus).text = orderStatus
            requireView().findViewById<TextView>(R.id.tvTotalCost).text = total
            // Notes of three characters or fewer count as empty, so a note of "ok" shows the
            // no-notes text.
            if (orderNote.isNullOrEmpty() || orderNote.length <= 3) requireView().findViewById<TextView>(R.id.tvNotes).text = getString(R.string.text_no_notes)
            else requireView().findViewById<TextView>(R.id.tvNotes).text = orderNote

            requireView().findViewById<TextView>(R.id.tvTime).text = orderDate
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    @Inject
    lateinit var analytics : AnalyticsTracker

    override fun onClick(view: View) {
        // Only the back button is handled; clicks on any other id do nothing.
        when (view.id) {
            R.id.fabBack -> {
                analytics.trackEvent("Go Back")
                mainActivity?.bottomSheetUtils?.processBackPress()
            }
        }
    }
}
