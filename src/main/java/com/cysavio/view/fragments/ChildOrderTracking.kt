/*
 * Shows the tracking screen for one child freight order inside a bottom sheet of MainActivity.
 * loadOrder starts a Handler loop that calls observeOrder again every 30 seconds. Each successful
 * response goes through handleOrderResponse, which binds the text fields, redraws the route,
 * switches between the cancel button and the partner panel, and starts rider-location tracking
 * once. It then goes through updateStatus, which derives trackingState. The poll loop keeps
 * running only while pollHandler is non-null, so resetTracking, the cancel dialog and
 * onDestroyView stop it by removing the runnable and nulling the handler.
 */
package com.cysavio.view.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.OrderStateAdapter
import app.api.entities.ResultStatus as Status
import app.network.callbacks.OrderViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.ChildOrderItem
import com.cysavio.model.LocationItem
import com.cysavio.model.OrderStateItem
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONException
import timber.log.Timber

/**
 * Implements the click listener for the cancel and call-driver buttons itself. Its fields carry
 * the latest polled order between runs of the poll loop.
 */
class ChildOrderTracking: Fragment(), View.OnClickListener {

    lateinit var rootView: View

    /**
     * Set to true by showRoute before it calls loadLocations, so any load that goes through
     * showRoute also zooms the map to the markers.
     */
    private var routeLoaded: Boolean = false
    /**
     * Reset by every observeOrder call and set by the first updatePartnerVisibility afterwards, so
     * the loading card is hidden once per fetch.
     */
    private var statusShown = false

    private var mainActivity: MainActivity? = null
    private var viewModel: OrderViewModel? = null

    private var orderNumber: String? = null
    private var parentOrderNumber: String? = null
    private var riderPhone: String? = null

    /**
     * A value of 0 means the order has no confirmed partner: the cancel button shows and the
     * partner panel hides. Any other value starts rider observation.
     */
    private var confirmStatus = 0
    /**
     * Becomes true after the first successful rider-location result, and observeRider then returns
     * early. Nothing in this class sets it back to false.
     */
    private var trackingActive = false

    private var orderStatesAdapter: OrderStateAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * The runnable reschedules itself only while this is non-null, so setting it to null ends the
     * loop after the current run.
     */
    private var pollHandler: android.os.Handler? = null
    private var pollRunnable: java.lang.Runnable? = null

    private var deliveryStatus: Int? = null
    /**
     * Passed to the cancel-reasons sheet. It keeps its last value when a response carries no rider
     * object.
     */
    private var vendorType: Int? = 1

    /**
     * Holds 1 to 4, computed by updateStatus from the latest response and passed to the
     * cancel-reasons sheet.
     */
    private var trackingState = 1

    private val locations = java.util.ArrayList<LocationItem>()
    private var pathData: JsonArray? = null
    private var routeData: JsonArray? = null
    private var polyline: String? = null

    /**
     * Rebuilt on every bind, with one item per entry of the freight_order_states array.
     */
    private val orderStates = java.util.ArrayList<OrderStateItem>()

    private var pollingEnabled = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_child_order_tracking, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Removing the pending run and nulling the handler keeps a delayed poll from calling
     * requireView after the view is gone, which would throw.
     */
    override fun onDestroyView() {
        pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        pollHandler = null
        super.onDestroyView()
    }

    /**
     * All lookups use requireView, so this may only be called while the view exists.
     */
    fun clearViews() {
        requireView().findViewById<TextView>(R.id.tvOrderSummaryTitle).text = ""
        requireView().findViewById<TextView>(R.id.tvOrderType).text = ""
        requireView().findViewById<TextView>(R.id.tvContainerNumber).text = ""
        requireView().findViewById<TextView>(R.id.tvPickUpName).text = ""
        requireView().findViewById<TextView>(R.id.tvDestinationName).text = ""
        requireView().findViewById<TextView>(R.id.tvEmptyContainerDestination).text = ""
        requireView().findViewById<TextView>(R.id.tvConsignee).text = ""
        requireView().findViewById<TextView>(R.id.tvDriverName).text = ""
        requireView().findViewById<TextView>(R.id.tvNumberPlate).text = ""
        Utils.hideView(requireView().findViewById<android.widget.RelativeLayout>(R.id.rvPartnerDetails))
        Utils.hideView(requireView().findViewById<android.widget.Button>(R.id.btnCancelFreightOrder))
    }

    fun hideTrackingCircular() {
        Utils.hideViewCircular(requireView().findViewById<LinearLayout>(R.id.llChildOrderTracking))
    }

    /**
     * Reverts to the parent order's child list. parentOrderNumber is set only by a successful,
     * non-cancelled handleOrderResponse. Before that it is null and the !! below throws.
     */
    fun resetTracking() {
        //stop polling
        if (pollHandler != null) {
            pollRunnable?.let { pollHandler?.removeCallbacks(it) }
            // Passing null also drops any other messages still queued on this handler, not only
            // the poll runnable.
            pollHandler?.removeCallbacksAndMessages(null)
            pollHandler = null
        }
        mainActivity?.clearMap()
        clearViews()
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(
                mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsChildOrderTracking)
        )
        mainActivity?.bottomSheetUtils?.loadFreightChildOrdersBottomSheetWithOrderNumber(
                parentOrderNumber!!
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Back handling is delegated to the activity's bottom-sheet logic. The superclass result
        // is still returned, so the event is not reported as consumed here.
        if (item.itemId == android.R.id.home) {
            //back pressed
            mainActivity?.bottomSheetUtils?.processBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancelFreightOrder ->
                showCancelDialog()

            R.id.btnFreightCallDriver -> callDriver()

        }
    }

    private fun initViews() {
        // A host that is not a MainActivity makes this cast throw. The ViewModel is scoped to this
        // fragment, so it lives as long as the fragment does.
        mainActivity = activity as MainActivity?
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        requireView().findViewById<Button>(R.id.btnCancelFreightOrder).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnFreightCallDriver).setOnClickListener(this)
    }

    /**
     * Each call rebuilds the state list and its adapter, then fills in the fields. The title uses
     * the state's own text only for the first or last state. With five states, a freightStatus
     * equal to states[4] shows state_texts[4]. A status in the middle, or one not in the array
     * (indexOf gives -1), shows the generic ongoing text.
     */
    private fun bindOrder(order: ChildOrderItem) {
        val states = requireContext().resources.getStringArray(R.array.freight_order_states)
        val state_texts = requireContext().resources.getStringArray(R.array.freight_order_state_texts)
        setupOrderStates(order)
        orderStatesAdapter?.notifyDataSetChanged()
        if (states.indexOf(order.freightStatus) == 0 || states.indexOf(order.freightStatus) == states.size - 1) {
            requireView().findViewById<TextView>(R.id.tvOrderSummaryTitle).text = state_texts[states.indexOf(order.freightStatus)]
        } else {
            requireView().findViewById<TextView>(R.id.tvOrderSummaryTitle).text = requireContext().getString(R.string.text_order_ongoing)
        }
        requireView().findViewById<TextView>(R.id.tvOrderType).text = order.orderType
        requireView().findViewById<TextView>(R.id.tvContainerNumber).text = order.containerNumber
        requireView().findViewById<TextView>(R.id.tvPickUpName).text = order.pickUp
        requireView().findViewById<TextView>(R.id.tvDestinationName).text = order.dropOff
        requireView().findViewById<TextView>(R.id.tvEmptyContainerDestination).text = order.containerDestination
        requireView().findViewById<TextView>(R.id.tvConsignee).text = order.consignee
        requireView().findViewById<TextView>(R.id.tvDriverName).text = order.riderName
        requireView().findViewById<TextView>(R.id.tvNumberPlate).text = order.truckPlate

        orderNumber = order.orderNumber
        riderPhone = order.riderContacts
        vendorType = order.vendorType
        deliveryStatus = order.deliveryStatus

        Utils.setImage(requireContext(), requireView().findViewById<CircleImageView>(R.id.ivDriverImage), order.riderImage)

        // This only forces the panel on. updatePartnerVisibility runs right after bindOrder and
        // sets both views again from confirm_status.
        if(order.deliveryStatus >= 1){
            requireView().findViewById<RelativeLayout>(R.id.rvPartnerDetails).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnCancelFreightOrder).visibility = View.GONE
        }

        pathData = pathData
        routeData = routeData
        polyline = polyline

        // Both path and polyline must be non-null, or the !! throws before the route is drawn.
        showRoute(order.path!!, order.polyline!!)
    }

    /**
     * Every item gets the order's freightStatus as its current state, so each row can compare it
     * with its own state. The texts array must be at least as long as the states array, because
     * buildOrderStates indexes both with the same i.
     */
    private fun setupOrderStates(order: ChildOrderItem) {
        val order_states = resources.getStringArray(R.array.freight_order_states)
        val order_state_texts = resources.getStringArray(R.array.freight_order_state_texts)

        buildOrderStates(order_states, order_state_texts)
        for (i in order_states.indices) {
            orderStates[i].currentState = order.freightStatus!!
        }

        // A fresh adapter and layout manager are attached on each poll, replacing the previous
        // ones.
        orderStatesAdapter = OrderStateAdapter(requireContext(), orderStates)
        layoutManager = ListLinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvOrderStates).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvOrderStates).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.rvOrderStates).adapter = orderStatesAdapter
    }

    private fun buildOrderStates(
            order_states: Array<String>,
            order_state_texts: Array<String>
    ) {
        orderStates.clear()
        for (i in order_states.indices) {
            // Every item starts with 0 and "pending". Only currentState is updated afterwards by
            // setupOrderStates.
            orderStates.add(OrderStateItem(order_state_texts[i], order_states[i], 0, "pending"))
        }
    }

    private fun showCancelDialog() {
        // The dialog can't be dismissed by touching outside it. "No" only closes it, so polling
        // continues.
        val builder = AlertDialog.Builder(mainActivity!!)
        builder.setTitle(getString(R.string.text_cancel_order_prompt))
                .setMessage(getString(R.string.text_cancel_order_message))
                .setCancelable(false)
                .setPositiveButton(R.string.text_yes) {
                    dialog, _ ->
                    dialog.dismiss()
                    // 🔴 stop polling before showing reasons
                    if (pollHandler != null) {
                        pollRunnable?.let { pollHandler?.removeCallbacks(it) }
                        pollHandler?.removeCallbacksAndMessages(null)
                        pollHandler = null
                    }
                    //cancel order
                    if (orderNumber?.isNotEmpty() == true &&
                            vendorType != null)
                        // vendorType starts at 1 and is overwritten by each status update with a
                        // rider, from rider.vendor_id.
                        mainActivity?.bottomSheetUtils?.showCancelReasonsBottomSheet(
                                orderNumber!!,
                                true,
                                trackingState,
                                vendorType!!
                        )
                }.setNegativeButton(R.string.text_no, CancelClickListener)

        val alert = builder.create()
        alert.show()
    }

    /**
     * A stateless singleton shared by every dialog. It only cancels the dialog it is handed.
     */
    object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(
                dialog: DialogInterface,
                which: Int
        ) {
            dialog.cancel()
        }
    }

    private fun callDriver() {
        // ACTION_DIAL opens the dialer with the number filled in. It places no call and needs no
        // call permission.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel: $riderPhone"))
        requireActivity().startActivity(callIntent)
    }

    /**
     * Markers follow the order of the path array. With three entries, positions are 0, 1 and 2,
     * and only the first is marked as the pickup. Markers are added to the map in one call after
     * the whole list is built.
     */
    private fun loadLocations(path: JsonArray) {
        this.locations.clear()
        try {
            for (i in 0 until path.size()) {
                val location = path[i].asJsonObject
                val locationItem =
                        LocationItem(location)
                locationItem.locationPosition = i
                if (i == 0) locationItem.isPickup = true
                locations.add(locationItem)
            }
            mainActivity?.addLocationMarkers(locations, false)
            if (routeLoaded) mainActivity?.zoomToLocations(locations)
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    private fun showRoute(
            path: JsonArray,
            polyline: String
    ) {
        mainActivity?.hidePickupCard()
        // Clearing before adding keeps markers and lines from the previous poll from piling up on
        // the map.
        mainActivity?.clearMap()
        routeLoaded = true
        loadLocations(path)
        drawPolyline(polyline)
    }

    private fun drawPolyline(polyline: String) {
        // Skipped when the fragment is detached. A polyline that fails to decode or draw is only
        // logged.
        if (isAdded) {
            try {
                mainActivity?.drawPolyline(Utils.getPolyline(polyline))
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private fun observeRider(order: JsonObject) {
        // Runs at most until one location request succeeds. Responses must contain rider.rider_id,
        // or the lookup below throws.
        if (trackingActive)
            return
        val riderId = order.get("rider").asJsonObject.get("rider_id").asInt

        // An error result shows the generic message. Other statuses, such as loading, are ignored.
        viewModel?.getRiderLastLocation(riderId)?.observe(this, Observer { result ->
            when(result.status){
                Status.SUCCESS -> {
                    trackingActive = true
                    result.json.let(this::processDriverLocation)
                }
                Status.ERROR -> {
                    showError()
                }
                else -> {
                    //ignore
                }
            }
        })

    }

    private fun handleOrderResponse(order: JsonObject?) {
        // A main_status of 0 or 2 is handled as a cancelled order: the cancelled card is shown and
        // every bottom sheet collapses. Any other value binds the order, and the parent order
        // number is recorded for resetTracking.
        if(order!!.get("main_status").asInt != 0 && order.get("main_status").asInt != 2) {
            val orderItem = ChildOrderItem(order, requireContext())
            bindOrder(orderItem)
            updatePartnerVisibility(order)
            parentOrderNumber = orderItem.parentOrderNumber
        } else {
            mainActivity?.showLoadingCard(R.string.text_order_cancelled, true)
            mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
        }
    }

    private fun updatePartnerVisibility(order: JsonObject?) {
        // Requires confirm_status in the response. A non-zero value calls observeRider, which
        // needs the nested rider object.
        confirmStatus = order!!["confirm_status"].asInt
        if (confirmStatus == 0) {
            Utils.hideView(requireView().findViewById<RelativeLayout>(R.id.rvPartnerDetails))
            Utils.showView(requireView().findViewById<Button>(R.id.btnCancelFreightOrder))
        } else {
            observeRider(order)
            Utils.hideView(requireView().findViewById<Button>(R.id.btnCancelFreightOrder))
            Utils.showView(requireView().findViewById<RelativeLayout>(R.id.rvPartnerDetails))
        }
        // hide the loading card only once per load
        if (!statusShown) {
            statusShown = true
            mainActivity?.showLoadingCard(0, false) //HIDECARD
        }
    }

    private fun processDriverLocation(data: JsonObject?) {
        // A missing or false status skips the update. A missing status, an empty partnerArray or a
        // missing sim_card_sn throws, and the catch logs it and shows the generic error.
        try {
            val success = data?.get("status")?.asBoolean
            if (success!!) {
                val trackingData = data!!.getAsJsonArray("partnerArray")[0].asJsonObject
                mainActivity?.trackingUtils?.trackingSimCardSerialNumber = trackingData["sim_card_sn"].asString
                // The whole first partner object is stored on trackingUtils before
                // processDriverData is called with it.
                mainActivity?.trackingUtils?.currentOrderDriver = trackingData
                mainActivity?.trackingUtils?.processDriverData(trackingData)
            }
        } catch (e: Exception) {
            Timber.e(e)
            showError()
        }
    }

    private fun showError() {
        Utils.showMessage(activity, R.string.text_generic_error)
    }

    private fun observeOrder(orderNumber: String) {
        statusShown = false
        // Each call starts observing the result of a new getOrderInformation call. On success,
        // handleOrderResponse runs before updateStatus, so the views are bound before
        // trackingState changes.
        viewModel?.getOrderInformation(orderNumber, false)?.observe(this, Observer { result ->
            when(result.status){
                Status.SUCCESS -> {
                    result.json.let(this::handleOrderResponse)
                    updateStatus(result.json!!)
                }
                Status.ERROR -> {
                    // On error, the loading card is shown again with the loading text and false.
                    mainActivity?.showLoadingCard(R.string.text_loading_order, false)
                }
                else -> {
                    //ignore
                }
            }
        })
    }

    /**
     * Public entry point: clears the map, hides the partner panel, shows the loading card, then
     * starts the poll loop for this order number.
     */
    fun loadOrder(orderNumber: String) {
        mainActivity?.clearMap()
        Utils.hideView(requireView().findViewById<RelativeLayout>(R.id.rvPartnerDetails))
        mainActivity?.showLoadingCard(R.string.text_loading_order, true)
        // Any earlier poll loop is stopped, so the runnable always fetches the order number passed
        // to the latest call.
        pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        pollHandler = null
        if (pollHandler == null) {
            pollHandler = Handler()
            pollRunnable = object : Runnable {
                // The try/finally reschedules the next run even when observeOrder throws.
                override fun run() {
                    try{
                        observeOrder(orderNumber) // delegate to observeOrder
                    } finally { // reschedule always, unless you stop polling manually,keep polling
                        if (pollHandler != null) {
                            // 30000 ms is 30 seconds between fetches.
                            pollHandler?.postDelayed(this, 30000)
                        }
                    }
                }
            }
            // A zero delay runs the first poll on the next pass of the main looper, after the
            // direct observeOrder call below.
            pollRunnable?.let { pollHandler?.postDelayed(it, 0) }
        }
        observeOrder(orderNumber)

    }

    /**
     * Derives trackingState from the response. For example, confirm 0 and delivery 0 give 1.
     * Confirm 1, delivery 0 and no logs give 2, because firstOrNull is null, not 10. Confirm 1,
     * delivery 0 and a first log of 10 give 3. Any non-zero delivery status gives 4.
     */
    private fun updateStatus(order: JsonObject) {
        val logs = ArrayList<Int>()

        // Both keys must be present, or asInt fails and updateStatus ends early.
        confirmStatus = order["confirm_status"].asInt
        deliveryStatus = order["delivery_status"].asInt
        // vendor_id is read from the nested rider object when present; otherwise vendorType is kept.
        order["rider"]?.takeIf { it.isJsonObject }?.let { vendorType = it.asJsonObject["vendor_id"].asInt }
        // Only log entries whose log_type yields a value are collected. Their order is kept, so
        // the first collected value decides between states 2 and 3.
        order.getAfterCheck("delivery_log")?.asJsonArray?.forEach { log ->
            log.asJsonObject.getAfterCheck("log_type")?.asInt?.let { logs.add(it) }
        }
        // tracking state from confirm status, delivery status and the first log type
        if (confirmStatus == 0 && deliveryStatus == 0)
            trackingState = 1
        else if (confirmStatus == 1 && deliveryStatus == 0
                && logs.firstOrNull() != 10)
            trackingState = 2
        else if (confirmStatus == 1 && deliveryStatus == 0 &&
                logs.firstOrNull() == 10)
            trackingState = 3
        else
            trackingState = 4
    }
}
