/*
 * Shows one placed order on a sheet and keeps it current while that order is followed. trackOrder
 * clears any previous order and posts a runnable on a Handler; the runnable calls loadOrder and
 * then reposts itself. Each reply reaches showOrder, which fills the texts, the driver card and
 * the cancel button, draws the route once through showRoute, and starts trackRider once a
 * confirmed driver appears. orderNumber is the shared key: replies for any other number are
 * dropped, and resetTracking nulls orderNumber together with the handler so that later replies and
 * polls are dropped as well. The cancel dialog and the details sheet both work from the last order
 * shown.
 */
package com.cysavio.view.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.LocationItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject
import timber.log.Timber
import javax.inject.Inject

/**
 * The tracking sheet of a placed order (bsTracking). trackOrder polls the order every 30 seconds
 * through pending_delivery and shows its status, driver and pick-up time; the driver's last
 * position goes to the map's TrackingUtils. resetTracking stops the polling.
 */
class Tracking : Fragment(), View.OnClickListener {
    /**
     * Both fields are set by the component call in onCreateView. Until then, reading them throws,
     * and showCancelDialog reads analytics.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    /**
     * Set in onViewCreated by a cast that fails if the host is not a MainActivity; the calls made
     * through ?. do nothing before this point.
     */
    private var mainActivity: MainActivity? = null
    private var viewModel: OrderViewModel? = null
    /**
     * pollHandler is replaced on each trackOrder call and nulled by resetTracking, which is how a
     * runnable that is already running learns not to repost itself.
     */
    private var pollHandler: Handler? = null
    private var pollRunnable: Runnable? = null
    /**
     * The number of the order being followed, or null when none is. Asynchronous replies compare
     * against this value to tell whether they are still wanted.
     */
    private var orderNumber: String? = null
    private var order: JsonObject? = null
    private var riderPhone: String? = null
    /**
     * Taken from the vendor_id of the last reply that had one; it starts at 1 and resetTracking
     * does not reset it.
     */
    private var vendorType = 1
    /**
     * Recomputed by getTrackingState for each order shown and passed on to the cancel-reasons
     * sheet.
     */
    private var trackingState = 1
    /**
     * Makes sure the map is cleared and the route drawn only once per followed order, not on every
     * poll.
     */
    private var routeShown = false
    /**
     * True once TrackingUtils has been given this order's driver. resetTracking tells
     * TrackingUtils to stop following that driver only when this flag is set.
     */
    private var riderTracked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection runs before the view exists, so the analytics fields are set before any click
        // can reach onClick.
        Utils.component?.inject(this)
        return inflater.inflate(R.layout.fragment_tracking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity?
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        view.findViewById<Button>(R.id.btnOrderDetails).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnCancelOrder).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnCallDriver).setOnClickListener(this)
    }

    /**
     * Shows the order and keeps it fresh until resetTracking. A second call replaces the order
     * being followed.
     */
    fun trackOrder(orderNumber: String) {
        // Clearing first cancels the earlier poll and empties the views, so two orders are never
        // polled at the same time.
        resetTracking()
        this.orderNumber = orderNumber
        // The card is shown only here and hidden by the first final reply; later polls do not show
        // it again.
        mainActivity?.showLoadingCard(R.string.text_loading_order, true)
        pollHandler = Handler()
        pollRunnable = object : Runnable {
            override fun run() {
                try {
                    loadOrder(orderNumber)
                } finally {
                    pollHandler?.postDelayed(this, 30000)
                }
            }
        }
        // post runs the first load at once instead of after the first 30-second delay.
        pollHandler?.post(pollRunnable!!)
    }

    fun resetTracking() {
        // Pending runs must be removed before the handler is dropped; otherwise a queued run of
        // the old runnable would still fire and repost itself on the next order's handler.
        pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        pollHandler = null
        orderNumber = null
        order = null
        routeShown = false
        // Other drivers show on the map again once no order is followed.
        if (riderTracked) mainActivity?.trackingUtils?.trackDriver(null)
        riderTracked = false
        // ?. skips the clearing when there is no view, for example when this is called before
        // onCreateView.
        view?.let { clearViews(it) }
    }

    /**
     * Returns the sheet to its state before any order was shown: empty texts, with the ETA, the
     * driver card and the cancel button hidden. The driver picture is not cleared.
     */
    private fun clearViews(view: View) {
        view.findViewById<TextView>(R.id.tvOrderNumber).text = ""
        view.findViewById<TextView>(R.id.tvOrderStatus).text = ""
        view.findViewById<TextView>(R.id.tvEta).text = ""
        view.findViewById<TextView>(R.id.tvDriverName).text = ""
        view.findViewById<TextView>(R.id.tvNumberPlate).text = ""
        Utils.hideView(view.findViewById<TextView>(R.id.tvEta))
        Utils.hideView(view.findViewById<LinearLayout>(R.id.llDriverDetails))
        Utils.hideView(view.findViewById<Button>(R.id.btnCancelOrder))
    }

    private fun loadOrder(orderNumber: String) {
        // A new LiveData is requested on every poll. Without a view model the load is skipped, but
        // the runnable still schedules the next one.
        val liveData = viewModel?.getOrderInformation(orderNumber, false) ?: return
        // The fragment is the lifecycle owner, so replies wait while it is stopped. The observer
        // is removed on any final status so that per-poll LiveData objects do not build up; a
        // loading status keeps it, and a stale reply still unsubscribes because that check comes
        // after the removal.
        liveData.observe(this, Observer { result ->
            if (result.status == ResultStatus.SUCCESS || result.status == ResultStatus.ERROR ||
                result.status == ResultStatus.ERRORMESSAGE) liveData.removeObservers(this)
            // A reply for an order no longer followed is dropped.
            if (orderNumber != this.orderNumber) return@Observer
            // A SUCCESS with null json only hides the loading card. ERROR and ERRORMESSAGE also
            // only hide the card, leaving the last order on screen.
            when (result.status) {
                ResultStatus.SUCCESS -> {
                    mainActivity?.showLoadingCard(R.string.text_loading_order, false)
                    result.json?.let { showOrder(it) }
                }
                ResultStatus.ERROR, ResultStatus.ERRORMESSAGE -> {
                    mainActivity?.showLoadingCard(R.string.text_loading_order, false)
                }
                else -> {
                }
            }
        })
    }

    private fun showOrder(order: JsonObject) {
        // main_status 0 and 2 are cancelled orders, as in ChildOrderTracking.
        val mainStatus = order.getAfterCheck("main_status")?.asInt
        // The early return leaves this.order, the views and the polling as they were.
        if (mainStatus == 0 || mainStatus == 2) {
            mainActivity?.showLoadingCard(R.string.text_order_cancelled, true)
            mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
            return
        }
        this.order = order
        // Unlike the keys read through getAfterCheck, confirm_status and delivery_status are read
        // directly, so every reply must carry them.
        val confirmStatus = order["confirm_status"].asInt
        val deliveryStatus = order["delivery_status"].asInt
        val rider = order.getAfterCheck("rider")?.asJsonObject
        // A reply without a rider or without a vendor_id keeps the previous vendorType.
        vendorType = rider?.getAfterCheck("vendor_id")?.asInt ?: vendorType
        // For example, confirm_status 1, delivery_status 0 and a first log_type of 10 give state
        // 3.
        trackingState = getTrackingState(order, confirmStatus, deliveryStatus)

        val view = requireView()
        view.findViewById<TextView>(R.id.tvOrderNumber).text =
            String.format(getString(R.string.text_order_details_title), order["order_no"].asString)
        view.findViewById<TextView>(R.id.tvOrderStatus).text =
            Utils.getOrderStatus(deliveryStatus, confirmStatus, requireContext())

        // Until the parcel is picked up, the expected time is the order's pick-up time.
        val pickUpTime = DateTimeUtils.stringToDate(
            (order.getAfterCheck("schedule_time") ?: order.getAfterCheck("date_time"))?.asString
        )
        // schedule_time is preferred over date_time. If stringToDate returns null, the ETA line is
        // hidden even while deliveryStatus is 0.
        if (deliveryStatus == 0 && pickUpTime != null) {
            view.findViewById<TextView>(R.id.tvEta).text =
                String.format(getString(R.string.text_tracking_eta), DateTimeUtils.formatOrderFormEtaTime(pickUpTime))
            Utils.showView(view.findViewById<TextView>(R.id.tvEta))
        } else {
            Utils.hideView(view.findViewById<TextView>(R.id.tvEta))
        }

        // A driver is shown once the order is confirmed and has one.
        val riderId = rider?.getAfterCheck("rider_id")?.asInt ?: 0
        // riderId falls back to 0 when rider or rider_id is missing, which hides the card. For
        // example, confirm_status 1 with rider_id 57 shows the card and calls trackRider.
        if (confirmStatus == 1 && riderId > 0) {
            view.findViewById<TextView>(R.id.tvDriverName).text = rider?.getAfterCheck("rider_name")?.asString
            view.findViewById<TextView>(R.id.tvNumberPlate).text = rider?.getAfterCheck("number_plate")?.asString
            // riderPhone is only ever replaced here, so a later reply without a driver keeps the
            // old number for the call button.
            riderPhone = rider?.getAfterCheck("rider_phone")?.asString
            Utils.setImage(requireContext(), view.findViewById<CircleImageView>(R.id.ivDriverPicture), rider?.getAfterCheck("rider_photo")?.asString)
            Utils.showView(view.findViewById<LinearLayout>(R.id.llDriverDetails))
            // Called on every poll while a driver is present; trackRider returns at once after its
            // first successful lookup.
            trackRider(riderId)
        } else {
            Utils.hideView(view.findViewById<LinearLayout>(R.id.llDriverDetails))
        }

        // A delivered order can no longer be cancelled.
        if (deliveryStatus < 3) {
            // Delivery statuses 0, 1 and 2 keep the button; 3 and above hide it.
            Utils.showView(view.findViewById<Button>(R.id.btnCancelOrder))
        } else {
            Utils.hideView(view.findViewById<Button>(R.id.btnCancelOrder))
        }

        // Only the first reply with a path draws the route; later polls leave the map untouched.
        if (!routeShown) showRoute(order)
    }

    /**
     * The same states CancelReasons asks reasons for: 1 pending, 2 confirmed, 3 confirmed with a
     * first delivery log of 10, 4 anything later.
     */
    private fun getTrackingState(order: JsonObject, confirmStatus: Int, deliveryStatus: Int): Int {
        // Keeps the log_type values in array order and skips entries without one, so firstOrNull
        // is the first log that has a type, or null if none has.
        val logs = ArrayList<Int>()
        order.getAfterCheck("delivery_log")?.asJsonArray?.forEach { log ->
            log.asJsonObject.getAfterCheck("log_type")?.asInt?.let { logs.add(it) }
        }
        // The first matching branch wins. Any delivery status other than 0 gives 4, whatever the
        // confirm status.
        return when {
            confirmStatus == 0 && deliveryStatus == 0 -> 1
            confirmStatus == 1 && deliveryStatus == 0 && logs.firstOrNull() != 10 -> 2
            confirmStatus == 1 && deliveryStatus == 0 && logs.firstOrNull() == 10 -> 3
            else -> 4
        }
    }

    private fun showRoute(order: JsonObject) {
        // Without a path nothing is drawn and routeShown stays false, so the next poll tries
        // again.
        val path = order.getAfterCheck("path")?.asJsonArray ?: return
        val locations = ArrayList<LocationItem>()
        for (i in 0 until path.size()) {
            val locationItem = LocationItem(path[i].asJsonObject)
            locationItem.locationPosition = i
            // The first path entry is marked as the pick-up point; every entry keeps its index as
            // its position.
            if (i == 0) locationItem.isPickup = true
            locations.add(locationItem)
        }
        routeShown = true
        mainActivity?.hidePickupCard()
        mainActivity?.clearMap()
        mainActivity?.addLocationMarkers(locations, false)
        mainActivity?.zoomToLocations(locations)
        val polyline = order.getAfterCheck("polyline")
        // polyline may be a single string or an array; for an array, only its first element is
        // drawn.
        val encodedPolyline = if (polyline?.isJsonArray == true) polyline.asJsonArray.firstOrNull()?.asString else polyline?.asString
        // Any exception while decoding or drawing is logged, leaving the markers on the map
        // without a line.
        try {
            if (encodedPolyline != null) mainActivity?.drawPolyline(Utils.getPolyline(encodedPolyline))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The driver's last position is asked for once per order; TrackingUtils then follows that
     * driver on the map.
     */
    private fun trackRider(riderId: Int) {
        // Prevents repeat lookups, since showOrder calls this on every poll.
        if (riderTracked) return
        // Captured so that a reply is applied only if the same order is still followed when it
        // arrives.
        val trackedOrder = orderNumber
        val liveData = viewModel?.getRiderLastLocation(riderId) ?: return
        liveData.observe(this, Observer { result ->
            if (result.status == ResultStatus.SUCCESS || result.status == ResultStatus.ERROR ||
                result.status == ResultStatus.ERRORMESSAGE) liveData.removeObservers(this)
            // riderTracked is checked again because two polls can each start a lookup before
            // either reply arrives; only the first successful reply is applied.
            if (result.status == ResultStatus.SUCCESS && trackedOrder == orderNumber && !riderTracked) {
                val data = result.json
                if (data?.getAfterCheck("status")?.asBoolean == true) {
                    // Only the first element of partnerArray is used.
                    val partner = data.getAsJsonArray("partnerArray")[0].asJsonObject
                    // Set before the data is handed over, so resetTracking knows it must tell
                    // TrackingUtils to stop following this driver.
                    riderTracked = true
                    mainActivity?.trackingUtils?.trackingSimCardSerialNumber = partner["sim_card_sn"].asString
                    mainActivity?.trackingUtils?.currentOrderDriver = partner
                    mainActivity?.trackingUtils?.processDriverData(partner)
                }
            }
        })
    }

    /**
     * The order is not cancelled here. Yes opens the reasons sheet with the trackingState and
     * vendorType of the last order shown.
     */
    private fun showCancelDialog() {
        analytics.trackEvent("Cancel order clicked")
        AlertDialog.Builder(mainActivity!!)
            .setTitle(getString(R.string.text_cancel_order_prompt))
            .setMessage(getString(R.string.text_cancel_order_message))
            .setCancelable(false)
            .setPositiveButton(R.string.text_yes) { dialog, _ ->
                dialog.dismiss()
                analytics.trackEvent("Cancel Order")
                // If tracking was reset while the dialog was open, orderNumber is null and Yes
                // only logs the event.
                orderNumber?.let {
                    mainActivity?.bottomSheetUtils?.showCancelReasonsBottomSheet(it, false, trackingState, vendorType)
                }
            }
            .setNegativeButton(R.string.text_no) { dialog, _ ->
                analytics.trackEvent("Failed to Cancel Order")
                dialog.cancel()
            }
            .create()
            .show()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnOrderDetails -> order?.let {
                // The Gson object is printed and reparsed into an org.json JSONObject, the type
                // the details sheet takes.
                mainActivity?.bottomSheetUtils?.showTrackingDetailsBottomSheet(JSONObject(it.toString()))
            }
            R.id.btnCancelOrder -> showCancelDialog()
            // ACTION_DIAL only fills in the number, so no call permission is needed.
            R.id.btnCallDriver -> riderPhone?.let {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
            }
        }
    }

    override fun onDestroyView() {
        // Polling and driver tracking stop before the view goes away; otherwise the next reply
        // would reach showOrder, whose requireView throws once there is no view.
        resetTracking()
        super.onDestroyView()
    }
}
