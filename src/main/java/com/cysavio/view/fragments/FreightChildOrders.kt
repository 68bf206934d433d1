/*
 * Shows a freight order's child orders in a horizontal list, puts the route's stops on the host
 * activity's map and starts rider location tracking. onViewCreated runs setupViews, which binds
 * the adapter and the activity-scoped OrderViewModel. showOrderHistory needs that to have run
 * first, because it dereferences mainActivity with !!. A successful fetch goes through
 * handleParentOrderResponse to populateChildOrders, which refills the list, draws the route
 * markers through onRouteReady and buildLocationItems, and then asks for rider positions.
 * processLastPosition passes the first returned partner to the activity's trackingUtils.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.ChildOrderItem
import com.cysavio.model.LocationItem
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import app.adapters.ChildOrdersAdapter
import app.adapters.ChildOrdersAdapter.OrderClickListener
import app.api.ApiResult
import app.api.entities.ResultStatus.ERROR as API_ERROR
import app.api.entities.ResultStatus.SUCCESS as API_SUCCESS
import app.network.callbacks.OrderViewModel
import kotlinx.android.synthetic.main.fragment_freight_child_orders.*
import org.json.JSONException

class FreightChildOrders : Fragment(R.layout.fragment_freight_child_orders), View.OnClickListener,
    OrderClickListener {
    private var adapter: ChildOrdersAdapter? = null

    private var layoutManager: LinearLayoutManager? = null
    private var childOrders: JsonArray? = null
    private var routeLoaded = false //DECIDE WHETHER TO ZOOM TO ORDER LOCATIONS BASED ON IF ROUTE LOADED
    private var viewModel: OrderViewModel? = null
    private var mainActivity: MainActivity? = null
    private var path: JsonArray? = null
    private var polyline: String? = null
    /**
     * Set on the first successful rider-location response. After that, observeRiderLocations makes
     * no new request.
     */
    private var trackingStarted = false
    /**
     * The adapter is built with this list. It is refilled in place and then followed by
     * notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private val childOrderItems = ArrayList<ChildOrderItem>()
    private val locationItems = ArrayList<LocationItem>()
    private var riderIds = ArrayList<Int>()

    private fun observeRiderLocations(riderIds: Array<Int>) {
        // Stops a repeat populateChildOrders call from subscribing again once tracking is running.
        if (trackingStarted) return
        viewModel?.getRiderLastLocations(riderIds)?.observe(
            this
        ) { apiResult: ApiResult ->
            when (apiResult.status) {
                API_SUCCESS -> {
                    // Set only on success, so after an error the next populateChildOrders call
                    // retries the request.
                    trackingStarted = true
                    processLastPosition(apiResult.json)
                }
                API_ERROR -> showGenericError()
                else -> {}
            }
        }
    }

    private fun handleParentOrderResponse(responseData: JsonObject?) {
        responseData ?: return
        // When status is false, nothing is populated; the loading card is hidden and a toast is shown.
        val status = responseData.get("status").asBoolean
        if (status) {
            //ROUTE PATH AND POLYLINE
            path = responseData.getAsJsonArray("path")
            polyline = responseData["polyline"].asString

            //CHILD ORDERS
            val childOrders = responseData.get("child_orders").asJsonArray
            populateChildOrders(childOrders, path, polyline)
        } else {
            mainActivity?.showLoadingCard(R.string.text_getting_order_history, false)
            Toast.makeText(
                context,
                getString(R.string.text_generic_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun buildLocationItems(path: JsonArray?) {
        locationItems.clear()
        if (path != null) {
            try {
                // The last path entry is the route back to the depot, so it is left out. For
                // example, a path of 4 entries gives markers for indexes 0 to 2, and index 0 is
                // the pickup. An empty path gives a range with nothing in it, and
                // addLocationMarkers is still called with an empty list.
                val depotIndex = path.size() - 1
                for (i in 0 until depotIndex) { //This prevents a marker to be placed on the route back to depot
                    val locationObject = path[i].asJsonObject
                    val item = LocationItem(locationObject)
                    item.locationPosition = i
                    if (i == 0) {
                        item.isPickup = true
                    }
                    locationItems.add(item)
                }
                mainActivity?.addLocationMarkers(locationItems, false)
                // onRouteReady sets routeLoaded before it calls this method, so on that path the
                // map zooms to the new markers.
                if (routeLoaded) {
                    mainActivity?.zoomToLocations(locationItems)
                }
            } catch (e: JSONException) {
                Timber.e(e)
                e.printStackTrace()
            }
        }
    }
    
    private fun onRouteReady(path: JsonArray?) {
        mainActivity?.hidePickupCard()
        // The map is cleared before buildLocationItems adds markers, so stops from an earlier
        // order are not left on it.
        mainActivity?.clearMap()
        routeLoaded = true
        buildLocationItems(path)
    }

    private fun processLastPosition(lastPositionData: JsonObject?) {
        try {
            // A null response, a missing key or an empty partnerArray all throw. The catch below
            // turns each of them into the generic error message.
            val status = lastPositionData!!["status"].asBoolean
            if (status) {
                val data = lastPositionData.getAsJsonArray("partnerArray")
                // Only the first partner is passed to trackingUtils, even when several rider ids
                // were requested.
                val firstObject = data[0].asJsonObject
                mainActivity?.trackingUtils?.trackingSimCardSerialNumber = firstObject["sim_card_sn"].asString
                mainActivity?.trackingUtils?.currentOrderDriver = firstObject
                mainActivity?.trackingUtils?.processDriverData(firstObject)
            }
        } catch (e: Exception) {
            Timber.e(e)
            showGenericError()
        }
    }

    private fun showGenericError() {
        Utils.showMessage(activity, R.string.text_generic_error)
    }

    private fun setupViews() {
        // The cast ties this fragment to MainActivity. Every map and bottom sheet call goes
        // through it.
        mainActivity = activity as MainActivity?
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        adapter = ChildOrdersAdapter(childOrderItems, this)
        // The list is horizontal, and the RecyclerView is not given a fixed size.
        layoutManager = ListLinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(false)
        recyclerView.adapter = adapter
        fabBack.setOnClickListener(this)
    }

    override fun onOrderClick(item: ChildOrderItem, position: Int) {
        mainActivity?.clearMap()

        //hide current bottom sheet
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsFreightChildOrders))
        // Opens the tracking sheet for the tapped child order. orderNumber must not be null.
        mainActivity?.bottomSheetUtils?.showChildOrderTrackingBottomSheet(item.orderNumber!!)
    }

    override fun onClick(v: View?) {
        // fabBack is the only view registered with this listener, in setupViews.
        when (v!!.id) {
            R.id.fabBack -> {
                mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mainActivity?.bottomSheetUtils?.processBackPress()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**GET THE ROUTE, CHILD ORDERS AND LATEST DRIVERS LOCATIONS**/
    fun showOrderHistory(orderNumber: String) {
        // The loading card is hidden in one of three places: at the error branch below, in the
        // false-status branch of handleParentOrderResponse, or at the start of
        // populateChildOrders.
        mainActivity?.showLoadingCard(R.string.text_getting_order_history, true)
        // The view model is scoped to the activity, so this gets the same instance that setupViews
        // got.
        viewModel = ViewModelProviders.of(mainActivity!!).get(
            OrderViewModel::class.java
        )
        viewModel?.getFreightPartners(orderNumber, true)?.observe(
            this
        ) { apiResult: ApiResult ->
            when (apiResult.status) {
                // On success populateChildOrders hides the loading card shown above; on error it is hidden here.
                API_SUCCESS -> handleParentOrderResponse(apiResult.json)
                API_ERROR -> mainActivity?.showLoadingCard(R.string.text_getting_order_history, false)
                else -> {}
            }
        }
    }

    fun populateChildOrders(childOrders: JsonArray?, path: JsonArray?, polyline: String?) {
        // Hidden first, so the card goes away even when there are no child orders.
        mainActivity?.showLoadingCard(R.string.text_getting_order_history, false)
        this.childOrders = childOrders
        childOrderItems.clear()
        riderIds.clear()
        // If there are no child orders, the route is still drawn and tracking is still asked for.
        // The list is cleared, but the adapter is not notified.
        if (childOrders != null && childOrders.size() > 0) {
            for (i in 0 until childOrders.size()) {
                val childOrderObject = childOrders[i].asJsonObject
                val item = ChildOrderItem(childOrderObject, context!!)
                val riderId: Int = item.riderId!!
                // Only rider ids greater than 1 are tracked. For example, an item with riderId 1
                // is still listed, but its rider is not asked for.
                if (riderId > 1) {
                    riderIds.add(item.riderId!!)
                }
                childOrderItems.add(item)
            }
            adapter?.notifyDataSetChanged()
            recyclerView.scrollToPosition(0)
        }
        this.path = path
        this.polyline = polyline
        onRouteReady(path)
        // No request is made if tracking has already started. An empty riderIds list is still sent
        // on.
        observeRiderLocations(riderIds.toTypedArray())
    }
}
