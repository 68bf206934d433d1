/*
 * Shows the tracking screen for an inter-county order by polling the order on a timer and
 * rebuilding a timeline of rows from the returned JSON. startPolling posts a runnable that calls
 * observeOrder now and then every 30 seconds. Each observeOrder swaps in a fresh LiveData from the
 * activity-scoped OrderViewModel, and every SUCCESS result goes to renderTimeline. renderTimeline
 * first runs the user check, the cancel-visibility step and the status mapping, then inflates one
 * row per timeline entry. The derived trackingState and riderVendorId are kept in fields so the
 * cancel dialog can pass them to the cancel-reasons bottom sheet.
 */
package com.cysavio.view.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.UserItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.gone
import com.cysavio.utilities.show
import com.cysavio.view.activities.MainActivity
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import javax.inject.Inject

class InterCountyOrderTracking : Fragment(), View.OnClickListener {
    /**
     * Set in onViewCreated from the hosting activity, which must be a MainActivity or the cast
     * there fails.
     */
    private var activity: MainActivity? = null
    private var orderNumber: String? = null
    /**
     * Null until the first successful render sets it, and a missing rider gives 0.
     * showCancelDialog unwraps it with !!, so it needs at least one rendered order.
     */
    private var riderVendorId: Int? = null
    private var deliveryStatus: Int = 0
    private var confirmStatus: Int = 0
    private var handler: Handler? = null
    private var refreshRunnable: Runnable? = null
    private var viewModel: OrderViewModel? = null
    private var orderLiveData: LiveData<*>? = null
    private var user: UserItem? = null
    @Inject
    lateinit var analytics: AnalyticsTracker
    /**
     * Runs from 1 to 4 as mapped in updateStatusFromOrder, and is passed unchanged to the
     * cancel-reasons sheet. It stays 1 until an order has been rendered.
     */
    private var trackingState = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderNumber = arguments?.getString("order_number")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to happen before the dialog or its buttons touch analytics, which is a
        // lateinit field.
        Utils.component?.inject(this)
        return inflater.inflate(R.layout.fragment_inter_county_tracking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancelOrder).setOnClickListener(this)
        activity = getActivity() as MainActivity
        // The view model is scoped to the activity, not this fragment, so it is shared with
        // anything else the activity hosts.
        viewModel = ViewModelProviders.of(activity!!).get(OrderViewModel::class.java)
        user = StorageUtils.getUser()
    }

    /**
     * Rebuilds the whole timeline on every poll. The existing rows are cleared first so that
     * repeated results don't stack duplicates.
     */
    private fun renderTimeline(order: JsonObject?) {
        // This check runs before any view work. If the order belongs to another account,
        // navigateBack is called, but the rest of the method still runs.
        checkUserChanged(order)
        updateCancelVisibility(order)
        updateStatusFromOrder(order!!)
        val timelinePointsView = requireView().findViewById<LinearLayout>(R.id.llTimelinePoints)
        timelinePointsView.removeAllViews()
        val timeline: JsonArray? = order.get("order_timeline")?.asJsonArray

        riderVendorId = order.get("rider")?.asJsonObject?.get("vendor_id")?.asInt ?: 0

        deliveryStatus = order.get("delivery_status")?.asInt ?: 0
        confirmStatus = order.get("confirm_status")?.asInt ?: 0

        // A missing order_timeline throws here. Each entry must also have a message and a status,
        // while timestamp, action and order_no are optional.
        for (i in 0 until timeline!!.size()) {
            val item = timeline[i].asJsonObject
            val timelineMessage = item["message"].asString
            val timelineStatus = item["status"].asString
            val timestamp = item.getAfterCheck("timestamp")?.asString
            val action = item.getAfterCheck("action")?.asString
            val orderNo = item.getAfterCheck("order_no")?.asString

            val interCountyTrackingItem: View =
                layoutInflater.inflate(R.layout.layout_inter_county_tracking, timelinePointsView, false)

            interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineState).text = timelineMessage
            // Set the date
            if (timestamp != null) {
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).show()
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).text =
                    DateTimeUtils.convertStringWithOffsetToUserReadableString(timestamp)
            } else {
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).gone()
            }

            // Event handlers
            if (action != null) {
                // The button is configured only for the payment action, or for the track action
                // when order_no is present. Any other action leaves the button as the layout
                // inflated it.
                if (action == getString(R.string.payment)) {
                    interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).gone()
                    interCountyTrackingItem.findViewById<Button>(R.id.btn_action).show()
                    interCountyTrackingItem.findViewById<Button>(R.id.btn_action).text =
                        getString(R.string.interc_make_payment)
                }
                if (action == getString(R.string.track) && orderNo != null) {
                    interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).gone()
                    interCountyTrackingItem.findViewById<Button>(R.id.btn_action).show()
                    interCountyTrackingItem.findViewById<Button>(R.id.btn_action).text =
                        getString(R.string.interc_track_rider)
                }

                // The listener is attached for any non-null action, but it reacts only to payment
                // and track. It captures this row's item and the whole order.
                interCountyTrackingItem.findViewById<Button>(R.id.btn_action).setOnClickListener { view ->
                    when {
                        action == getString(R.string.payment) -> {
                            val payload = JsonObject()
                            // Location and inter_county_info come from the order, while price and
                            // currency come from the timeline entry itself. to_details.to_name and
                            // inter_county_order_details are read without null checks.
                            payload.addProperty("location", order["to_details"].asJsonObject["to_name"].asString)
                            payload.addProperty("vendor_id", order.get("rider")?.asJsonObject?.get("vendor_id")?.asInt)

                            payload.addProperty("price", item.getAfterCheck("cost")?.asInt)
                            payload.addProperty("currency", item.getAfterCheck("currency")?.asString)
                            payload.add("inter_county_info", order["inter_county_order_details"].asJsonObject)
                            val paymentIntentDialog = InterCountyPayDialog.newInstance(payload)
                            // The dialog can't be dismissed by back press or an outside tap, so
                            // only its own controls close it.
                            paymentIntentDialog.isCancelable = false
                            paymentIntentDialog.show(childFragmentManager, "inter_county_payment")
                        }
                        // Navigate to tracking for local order
                        action == getString(R.string.track) -> {
                            // The screen is left first and the tracking sheet for the local order
                            // number is opened afterwards.
                            navigateBack()
                            if (orderNo != null) {
                                activity?.bottomSheetUtils?.showTrackingBottomSheet(orderNo, false)
                            }
                        }
                    }
                }
            } else {
                interCountyTrackingItem.findViewById<Button>(R.id.btn_action).gone()
            }

            styleTimelineItem(timelineStatus, interCountyTrackingItem)
            timelinePointsView.addView(interCountyTrackingItem)
        }
    }

    private fun showCancelDialog() {
        analytics.trackEvent("Cancel order clicked")
        val alertDialogBuilder = AlertDialog.Builder(
            activity!!,
            R.style.alertDialogStyle
        )

        // The positive button hands off to the cancel-reasons bottom sheet with this order's
        // number, trackingState and riderVendorId. The negative button only closes the dialog.
        alertDialogBuilder.setView(
            getActivity()!!.layoutInflater
                .inflate(R.layout.layout_cancellation_dialog, null)
        )
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.text_cancel_reasons_dialog)
            ) { _, _ ->
                analytics.trackEvent("Cancel Order")
                activity?.bottomSheetUtils?.showCancelReasonsBottomSheet(
                    orderNumber!!,
                    true,
                    trackingState,
                    riderVendorId!!
                )
            }
            .setNegativeButton(getString(R.string.text_dont_cancel_reasons_dialog)) { dialog, _ ->
                analytics.trackEvent("Failed to Cancel Order")
                dialog.cancel()
            }



        val alert: AlertDialog = alertDialogBuilder.create()

        alert.show()

        // The buttons are styled only after show(), because AlertDialog creates its buttons when
        // it is shown.
        val negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(resources.getColor(R.color.colorPrimary))

        val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(resources.getColor(R.color.colorPrimary))
        // The same LayoutParams object, with weight 10, is assigned to both buttons, so they take
        // equal shares of the row.
        val layoutParamsP = positiveButton.layoutParams as LinearLayout.LayoutParams
        layoutParamsP.weight = 10f
        positiveButton.layoutParams = layoutParamsP
        negativeButton.layoutParams = layoutParamsP
    }

    private fun checkUserChanged(order: JsonObject?) {
        if (order != null && order.has("user")) {
            val orderUser = order.getAfterCheck("user")
            val orderUserEmail = orderUser?.asJsonObject?.getAfterCheck("email")?.asString
            // The check uses exact string equality. An order user with no email gives null, which
            // matches only when the stored user's email is also null.
            if (orderUserEmail != user?.emailAddress) {
                navigateBack()
            }
        }
    }

    private fun updateCancelVisibility(order: JsonObject?) {
        val details = order?.get("inter_county_order_details")?.asJsonObject
        // A missing inter_county_order_details throws here. Without a cancellable key, the cancel
        // row keeps whatever visibility it already had.
        if (details!!.has("cancellable")) {
            val cancellable = details["cancellable"]
            val cancelOption = requireView().findViewById<LinearLayout>(R.id.ll_cancel_order)
            if (cancellable.asBoolean) {
                cancelOption.show()
            } else {
                cancelOption.gone()
            }
        }
    }

    /**
     * Status strings are compared against string resources. A status that matches none of the
     * three branches leaves the row with its inflated styling.
     */
    private fun styleTimelineItem(timelineStatus: String, interCountyTrackingItem: View) {
        val containerIndicator = interCountyTrackingItem.findViewById<LinearLayout>(R.id.indicatorContainer)

        when {
            // The ongoing branch hides the static icon and puts a freshly inflated indicator
            // layout into the container instead.
            timelineStatus == getString(R.string.ongoing) -> {
                containerIndicator.removeAllViews()
                containerIndicator.show()

                interCountyTrackingItem.findViewById<ImageView>(R.id.ivTimelineIndicator).gone()
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineState).setTextColor(resources.getColor(R.color.colorPrimary))

                containerIndicator.addView(
                    layoutInflater.inflate(
                        R.layout.layout_oder_timeline_indicator,
                        containerIndicator, false
                    )
                )
            }
            timelineStatus == getString(R.string.visited) -> {
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineState).setTextColor(
                    resources.getColor(
                        android.R.color.black
                    )
                )
                // This shows the time view even when renderTimeline hid it, for example on a row
                // whose timestamp is missing. The time then shows whatever text the layout holds.
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).show()
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).setTextColor(resources.getColor(R.color.colorSecondaryText))
                containerIndicator.gone()
                // The tick is set as the background here, while the pending branch sets an image
                // resource.
                interCountyTrackingItem.findViewById<ImageView>(R.id.ivTimelineIndicator).setBackgroundResource(
                    R.drawable.ic_completed_tick
                )
                interCountyTrackingItem.findViewById<ImageView>(R.id.ivTimelineIndicator).show()
            }
            timelineStatus == getString(R.string.pending) -> {
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineState).setTextColor(resources.getColor(R.color.colorLightGray))
                interCountyTrackingItem.findViewById<TextView>(R.id.tvInterCountyTimelineTime).gone()
                containerIndicator.gone()
                interCountyTrackingItem.findViewById<ImageView>(R.id.ivTimelineIndicator).setImageResource(R.drawable.ic_pending)
                interCountyTrackingItem.findViewById<ImageView>(R.id.ivTimelineIndicator).show()
            }
        }
    }

    private fun updateStatusFromOrder(order: JsonObject) {
        val deliveryLog = ArrayList<Int>()
        // The order must carry confirm_status and delivery_status. A missing key throws here,
        // before the defaulted reads in renderTimeline run. A missing rider gives vendor id 0.
        confirmStatus = order["confirm_status"].asInt
        deliveryStatus = order["delivery_status"].asInt
        riderVendorId = order.get("rider")?.asJsonObject?.get("vendor_id")?.asInt ?: 0

        // Only entries that carry a log_type are kept, so "first" below means the first entry that
        // has one.
        order.getAfterCheck("delivery_log")?.asJsonArray?.forEach { log ->
            val l = log.asJsonObject
            val logType = l.getAfterCheck("log_type")?.asInt
            if (logType != null) {
                deliveryLog.add(logType)
            }
        }

        when {
            // Worked cases: confirm 0 and delivery 0 give state 1. Confirm 1, delivery 0 and a
            // first log type of 5, or an empty log, give 2, since firstOrNull is null, not 10.
            // Confirm 1, delivery 0 and a first log type of 10 give 3. Anything else, such as
            // delivery 1, gives 4.
            confirmStatus == 0 && deliveryStatus == 0 -> trackingState = 1
            confirmStatus == 1 && deliveryStatus == 0 && deliveryLog.firstOrNull() != 10 -> trackingState = 2
            confirmStatus == 1 && deliveryStatus == 0 && deliveryLog.firstOrNull() == 10 -> trackingState = 3
            else -> trackingState = 4
        }
    }

    private fun observeOrder(order: String?) {
        orderNumber = order
        orderNumber?.let {
            // The previous poll's LiveData is detached before a new one is fetched, so each
            // 30-second tick leaves a single observer.
            orderLiveData?.removeObservers(this)
            val liveData = viewModel?.getOrderInformation(it, false)
            orderLiveData = liveData
            // The observer is tied to the fragment's own lifecycle, not the view's. Non-SUCCESS
            // results are ignored and keep the last rendered timeline.
            liveData?.observe(this, Observer { result ->
                when (result.status) {
                    ResultStatus.SUCCESS -> {
                        renderTimeline(result.json)
                    }
                    else -> Unit
                }
            })
        }
    }

    private fun navigateBack() {
        // Every exit path goes through the activity's bottom-sheet back handling. It does nothing
        // if the activity reference is not set yet.
        activity?.bottomSheetUtils?.processBackPress()
    }

    /**
     * Setting handler to null is what stops the loop. The runnable re-posts through handler?, so a
     * run already in progress schedules nothing afterwards.
     */
    fun stopPolling() {
        handler?.let { h ->
            refreshRunnable?.let { r -> h.removeCallbacks(r) }
            h.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    fun startPolling(order: String) {
        orderNumber = order
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // with a Looper, normally the main thread, where the view work happens.
        handler = Handler()
        refreshRunnable = object : Runnable {
            override fun run() {
                // The finally block re-schedules even when observeOrder throws, so one failed
                // fetch does not end the polling.
                try {
                    observeOrder(orderNumber)
                } finally {
                    // 30 seconds
                    handler?.postDelayed(this, 30000)
                }
            }
        }
        // A delay of 0 makes the first fetch run on the next loop pass, not after waiting 30
        // seconds.
        handler?.postDelayed(refreshRunnable!!, 0)
    }

    override fun onClick(view: View) {
        // Clicks are told apart by comparing the clicked view with the views looked up again from
        // the current view hierarchy.
        if (view == requireView().findViewById<ImageView>(R.id.ivBack)) {
            navigateBack()
        } else if (view == requireView().findViewById<TextView>(R.id.tvCancelOrder)) {
            showCancelDialog()
        }
    }

}
