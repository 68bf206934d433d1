/*
 * Shows a freight order summary built from a price-request response, draws its route and stops on
 * the host activity's map, and places the order when the user confirms. onViewCreated must run
 * first so that mainActivity and the view model are set. bindOrderSummary then stores the route
 * names, container total and first price tier that placeOrder and handleOrderResponse later read.
 * A confirmed order whose response carries a true status closes this sheet and opens the
 * parent-order sheet with the returned order number. Any error or false status shows a generic
 * message instead.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.LocationItem
import com.cysavio.model.OrderPlacementItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.utilities.ApiUtils
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import org.json.JSONException
import java.util.Date

/**
 * Handles both the confirm button and the map-toggle button through the single onClick,
 * dispatching on view id.
 */
class FreightOrderSummary : Fragment(R.layout.fragment_freight_order_summary), View.OnClickListener {
    private var parentOrderNumber: String? = null
    private var priceTierId: String? = null
    private var fromName: String? = null
    private var toName: String? = null
    /**
     * Sum of the 20-foot and 40-foot counts from bindOrderSummary, handed to the parent-order
     * sheet after a successful placement.
     */
    private var totalContainers = 0
    /**
     * Zoom saved when the summary panel is hidden, so toggling back restores the same camera zoom.
     */
    private var cameraZoom = 0F
    /**
     * Set in onRouteReceived before loadLocations runs, so that call zooms the camera to the new
     * stops.
     */
    private var routeDrawn = false
    private var locationsShown = false
    private var mainActivity: MainActivity? = null
    private var orderViewModel: OrderViewModel? = null
    private var selectedVendorOption: VendorOptionItem? = null
    private var customerEta: Date? = null
    private var goodsQuantity = 0
    private var placementExtras: JsonObject? = null
    private val locations = ArrayList<LocationItem>()

    /**
     * Needs bindOrderSummary to have run and a schedule date set on the activity; otherwise the !!
     * on selectedVendorOption or scheduleDate throws before any request is made.
     */
    private fun placeOrder() {
        mainActivity?.showLoadingCard(R.string.text_placing_order, true)

        val orderData: OrderPlacementItem =
            ApiUtils.processFreightOrderPlacementData(
                mainActivity!!, selectedVendorOption!!, priceTierId, parentOrderNumber, mainActivity?.scheduleDate!!, goodsQuantity, placementExtras)
        orderViewModel?.let {
            val call = it.placeFreightOrder(orderData)
            // Each confirm tap builds fresh order data and starts a new call with its own observer
            // tied to this fragment's lifecycle.
            call?.observe(this, Observer<ApiResult> { result ->
                when (result.status) {
                    ResultStatus.SUCCESS -> {
                        result.json?.let {
                            handleOrderResponse(it)
                        }
                    }
                    ResultStatus.ERROR -> {
                        showErrorMessage()
                    }
                    else -> {}
                }
            })
        }
    }

    /**
     * Shared by request errors and responses whose status is false; it also hides the loading card
     * that placeOrder showed.
     */
    private fun showErrorMessage() {
        Utils.showMessage(activity, R.string.text_generic_error)
        mainActivity?.showLoadingCard(R.string.text_placing_order, false)
    }

    /**
     * Expects id and customer_eta keys in the tier; a missing key yields null from the JsonObject,
     * and asString then throws.
     */
    private fun setPriceTier(priceTier: JsonObject) {
        selectedVendorOption = VendorOptionItem(priceTier)
        priceTierId = priceTier["id"].asString
        customerEta = DateTimeUtils.stringToDate(priceTier["customer_eta"].asString)
    }

    private fun handleOrderResponse(response: JsonObject) {
        // The order number is read from respond.order_no only when status is true, so a false
        // status never reaches that lookup.
        if (response["status"].asBoolean) {
            mainActivity?.showLoadingCard(R.string.text_placing_order, false)
            val orderNumber = response["respond"].asJsonObject["order_no"].asString

            // Close this bottom sheet
            mainActivity?.bottomSheetUtils?.collapseBottomSheet(mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsFreightOrderSummary))

            // Show the parent order in a different bottom sheet
            mainActivity?.bottomSheetUtils?.showFreightParentBottomSheet(orderNumber, mainActivity?.scheduleDate!!, fromName!!, toName!!, totalContainers)
        } else {
            showErrorMessage()
        }
    }

    /**
     * Rebuilds the stop list from scratch, so rebinding a summary never leaves stale stops. For a
     * path of three entries, positions become 0, 1 and 2, and only position 0 is marked as the
     * pickup.
     */
    private fun loadLocations(path: JsonArray) {
        locations.clear()
        try {
            for (index in 0 until path.size()) {
                val locationObject = path[index].asJsonObject
                val location = LocationItem(locationObject)
                location.locationPosition = index
                if (index == 0) {
                    location.isPickup = true
                }
                locations.add(location)
            }
            mainActivity?.addLocationMarkers(locations, false)
            if (routeDrawn) {
                mainActivity?.zoomToLocations(locations)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * Clears the map before adding markers and the polyline, so the previous route disappears.
     * Only the first encoded polyline in the array is drawn.
     */
    private fun onRouteReceived(path: JsonArray, polyline: JsonArray) {
        mainActivity?.hidePickupCard()
        routeDrawn = true
        mainActivity?.clearMap()
        loadLocations(path)
        drawPolyline((polyline[0].asString))
    }

    /**
     * Skips drawing once the fragment is detached; errors from decoding or drawing are logged
     * rather than thrown.
     */
    private fun drawPolyline(encodedPolyline: String) {
        if (isAdded) {
            if (mainActivity != null) {
                try {
                    mainActivity?.drawPolyline(Utils.getPolyline(encodedPolyline))
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Alternates between two states. In the first, the summary panel is visible at the saved zoom.
     * In the second, the panel is hidden and the camera fits all stops.
     */
    private fun toggleMapView() {
        if (locationsShown) {
            locationsShown = false
            Utils.showView(requireView().findViewById<LinearLayout>(R.id.llFreightOrderSummary))
            mainActivity?.adjustCameraZoom(cameraZoom)
        } else {
            locationsShown = true
            // Remember the zoom so it can be restored when the summary is shown again
            cameraZoom = mainActivity?.googleMap!!.cameraPosition.zoom
            Utils.hideView(requireView().findViewById<LinearLayout>(R.id.llFreightOrderSummary))
            mainActivity?.zoomToLocationList(locations)
        }
    }

    /**
     * Runs after toggleMapView, so the icon reflects the state just entered: hide-map while stops
     * are shown.
     */
    private fun updateMapToggleIcon() {
        if (locationsShown) {
            requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations).setImageResource(R.drawable.ic_hide_map)
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations).setImageResource(R.drawable.ic_show_map)
        }
    }

    /**
     * Casts the host to MainActivity; the view model is scoped to this fragment, not shared with
     * the activity.
     */
    private fun setupViews() {
        mainActivity = activity as MainActivity?
        orderViewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)

        requireView().findViewById<Button>(R.id.bConfirmFreightOrder).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabViewLocations).setOnClickListener(this)
        mainActivity?.supportActionBar?.setHomeButtonEnabled(true)
        mainActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.bConfirmFreightOrder -> {
                placeOrder()
            }
            R.id.fabViewLocations -> {
                toggleMapView()
                updateMapToggleIcon()
            }
        }
    }

    /**
     * Delegates the home arrow to the bottom-sheet back handling but still returns the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            mainActivity?.bottomSheetUtils?.processBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Takes the first price tier of the first economy tier group; an empty array or missing key
     * throws. For example, with currency "USD", cost "1500", two 20-foot and one 40-foot
     * containers, the total reads "USD 1500" and totalContainers is 3.
     */
    fun bindOrderSummary(priceRequestResponse: JsonObject, twentyFeetCount: Int, fortyFeetCount: Int) {
        val data = priceRequestResponse["values"].asJsonObject
        fromName = data["from_name"].asString
        toName = data["to_name"].asString
        val priceTier = data["economy_price_tiers"].asJsonArray[0].asJsonObject["price_tiers"].asJsonArray[0].asJsonObject
        val totalCost = data["currency"].asString + " " + priceTier["cost"].asString
        totalContainers = twentyFeetCount + fortyFeetCount
        val polyline = data.getAsJsonArray("polyline")
        val path = data.getAsJsonArray("path")
        // The route is drawn before the price tier is stored, so a malformed tier throws only
        // after the map has been updated.
        onRouteReceived(path, polyline)
        setPriceTier(priceTier)

        requireView().findViewById<TextView>(R.id.tvPickUp).text = fromName
        requireView().findViewById<TextView>(R.id.tvDropOff).text = toName
        requireView().findViewById<TextView>(R.id.tvTotalCost).text = totalCost
        requireView().findViewById<TextView>(R.id.tv20feet).text = twentyFeetCount.toString()
        requireView().findViewById<TextView>(R.id.tv40feet).text = fortyFeetCount.toString()
    }
}
