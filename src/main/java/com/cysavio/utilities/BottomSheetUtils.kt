/*
 * Coordinates the activity's bottom sheets so that one sheet, or a base sheet with one overlay, is
 * expanded while the rest are collapsed. On construction the init block registers each sheet
 * view's BottomSheetBehavior in bottomSheets with a zero peek height. It then looks up the
 * fragment hosted in each sheet. The public show methods hand their data to the matching fragment,
 * then call showBottomSheet (one sheet, plus a tracking reset and changes to the activity's views)
 * or showOverlayBottomSheet (two sheets, nothing else). processBackPress reads which registered
 * sheets are open to choose one step back, and collapseAllBottomSheets closes everything and
 * resets the fragments and the map.
 */
package com.cysavio.utilities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.BottomSheetItem
import com.cysavio.model.OrderHistoryItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.fragments.AddNote
import com.cysavio.view.fragments.AddStops
import com.cysavio.view.fragments.CancelReasons
import com.cysavio.view.fragments.ChildOrderTracking
import com.cysavio.view.fragments.EditLocations
import com.cysavio.view.fragments.EnterLocations
import com.cysavio.view.fragments.EnterSingleLocation
import com.cysavio.view.fragments.FreightChildOrders
import com.cysavio.view.fragments.FreightOrderSummary
import com.cysavio.view.fragments.FreightParentOrder
import com.cysavio.view.fragments.InterCountyOrderForm
import com.cysavio.view.fragments.InterCountyOrderTracking
import com.cysavio.view.fragments.Order
import com.cysavio.view.fragments.OrderDetails
import com.cysavio.view.fragments.OrderForm
import com.cysavio.view.fragments.OrderHistory
import com.cysavio.view.fragments.OrderOptions
import com.cysavio.view.fragments.RateDriver
import com.cysavio.view.fragments.RatePlayStore
import com.cysavio.view.fragments.SavedLocationsManagement
import com.cysavio.view.fragments.Schedule
import com.cysavio.view.fragments.SwitchAccounts
import com.cysavio.view.fragments.Tracking
import com.cysavio.view.fragments.TrackingDetails
import com.cysavio.view.fragments.VehicleDescription
import com.cysavio.view.fragments.VehicleOptions
import java.util.ArrayList
import java.util.Date
import org.json.JSONObject

/**
 * The activity's sheet views and fragments must already exist when this is constructed, because
 * the init block resolves all of them at once and a missing sheet view makes construction fail.
 */
class BottomSheetUtils(private val activity: MainActivity) {
    /**
     * Each fragment field is set once by initializeFragments and stays null when the layout has no
     * fragment with that id; most uses below go through ?. so an absent fragment is skipped.
     */
    var enterLocationsFragment: EnterLocations? = null
    var addStopsFragment: AddStops? = null
    var enterSingleLocationFragment: EnterSingleLocation? = null
    var orderFragment: Order? = null
    var orderOptionsFragment: OrderOptions? = null
    var trackingFragment: Tracking? = null
    var trackingDetailsFragment: TrackingDetails? = null
    var switchAccountsFragment: SwitchAccounts? = null
    var addNoteFragment: AddNote? = null
    var scheduleFragment: Schedule? = null
    var orderHistoryFragment: OrderHistory? = null
    var orderDetailsFragment: OrderDetails? = null
    var cancelReasonsFragment: CancelReasons? = null
    var rateDriverFragment: RateDriver? = null
    var vehicleDescriptionFragment: VehicleDescription? = null
    var vehicleOptionsFragment: VehicleOptions? = null
    var orderFormFragment: OrderForm? = null
    var ratePlayStoreFragment: RatePlayStore? = null
    var freightOrderSummaryFragment: FreightOrderSummary? = null
    var childOrdersFragment: FreightChildOrders? = null
    var childOrderTrackingFragment: ChildOrderTracking? = null
    var freightParentOrderFragment: FreightParentOrder? = null
    var interCountyOrderForm: InterCountyOrderForm? = null
    var interCountyOrderTracking: InterCountyOrderTracking? = null
    var savedLocationsManagement: SavedLocationsManagement? = null
    var editLocations: EditLocations? = null
    /**
     * Id-to-behavior pairs kept in registration order and scanned linearly by every lookup; a
     * sheet id never added here cannot be shown, and getBottomSheet returns null for it. It is
     * declared above the init block, so the list exists before setUpBottomSheets fills it.
     */
    private val bottomSheets = ArrayList<BottomSheetItem>()

    /**
     * Only collapses sheets; collapseAllBottomSheets adds the keyboard, fragment and map resets on
     * top of this.
     */
    private fun hideAllBottomSheets() {
        for (bs in bottomSheets) {
            collapseBottomSheet(bs.bottomSheet)
        }
    }

    /**
     * Casting to a nullable type gives null when no fragment has the id, but throws
     * ClassCastException if a fragment of another type sits there.
     */
    private fun initializeFragments() {
        enterLocationsFragment = activity.supportFragmentManager.findFragmentById(R.id.fEnterLocations) as EnterLocations?
        addStopsFragment = activity.supportFragmentManager.findFragmentById(R.id.fAddStops) as AddStops?
        enterSingleLocationFragment = activity.supportFragmentManager.findFragmentById(R.id.fEnterSingleLocation) as EnterSingleLocation?
        orderFragment = activity.supportFragmentManager.findFragmentById(R.id.fOrder) as Order?
        orderOptionsFragment = activity.supportFragmentManager.findFragmentById(R.id.fOrderOptions) as OrderOptions?
        trackingFragment = activity.supportFragmentManager.findFragmentById(R.id.fTracking) as Tracking?
        trackingDetailsFragment = activity.supportFragmentManager.findFragmentById(R.id.fTrackingDetails) as TrackingDetails?
        switchAccountsFragment = activity.supportFragmentManager.findFragmentById(R.id.fSwitchAccounts) as SwitchAccounts?
        addNoteFragment = activity.supportFragmentManager.findFragmentById(R.id.fAddNote) as AddNote?
        scheduleFragment = activity.supportFragmentManager.findFragmentById(R.id.fSchedule) as Schedule?
        orderHistoryFragment = activity.supportFragmentManager.findFragmentById(R.id.fOrderHistory) as OrderHistory?
        orderDetailsFragment = activity.supportFragmentManager.findFragmentById(R.id.fOrderDetails) as OrderDetails?
        cancelReasonsFragment = activity.supportFragmentManager.findFragmentById(R.id.fCancelReasons) as CancelReasons?
        rateDriverFragment = activity.supportFragmentManager.findFragmentById(R.id.fRateDriver) as RateDriver?
        vehicleDescriptionFragment = activity.supportFragmentManager.findFragmentById(R.id.fVehicleDescription) as VehicleDescription?
        vehicleOptionsFragment = activity.supportFragmentManager.findFragmentById(R.id.fVehicleOptions) as VehicleOptions?
        orderFormFragment = activity.supportFragmentManager.findFragmentById(R.id.fOrderForm) as OrderForm?
        ratePlayStoreFragment = activity.supportFragmentManager.findFragmentById(R.id.fRatePlayStore) as RatePlayStore?
        freightOrderSummaryFragment = activity.supportFragmentManager.findFragmentById(R.id.fFreightOrderSummary) as FreightOrderSummary?
        childOrdersFragment = activity.supportFragmentManager.findFragmentById(R.id.fChildOrders) as FreightChildOrders?
        childOrderTrackingFragment = activity.supportFragmentManager.findFragmentById(R.id.fChildOrderTracking) as ChildOrderTracking?
        freightParentOrderFragment = activity.supportFragmentManager.findFragmentById(R.id.fParentOrder) as FreightParentOrder?
        interCountyOrderForm = activity.supportFragmentManager.findFragmentById(R.id.fInterCountyOrderForm) as InterCountyOrderForm?
        interCountyOrderTracking = activity.supportFragmentManager.findFragmentById(R.id.fInterCountyOrderTracking) as InterCountyOrderTracking
        savedLocationsManagement = activity.supportFragmentManager.findFragmentById(R.id.fSavedLocation) as SavedLocationsManagement?
        editLocations = activity.supportFragmentManager.findFragmentById(R.id.fEditLocations) as EditLocations?
    }

    /**
     * BottomSheetBehavior.from throws unless the view's layout params carry a BottomSheetBehavior,
     * so every id passed here must be a sheet inside a CoordinatorLayout.
     */
    private fun processBottomSheet(id: Int) {
        val bsView = activity.findViewById<View>(id)
        val bottomSheet = BottomSheetBehavior.from(bsView)
        // With a zero peek height the collapsed state shows nothing, so collapsing a sheet in this
        // class hides it entirely.
        bottomSheet.peekHeight = 0
        bottomSheets.add(BottomSheetItem(id, bottomSheet))
    }

    /**
     * processBackPress unwraps getBottomSheet with !!, so every sheet id it checks has to be
     * registered here or a back press throws.
     */
    private fun setUpBottomSheets() {
        processBottomSheet(R.id.bsEnterLocations)
        processBottomSheet(R.id.bsAddStops)
        processBottomSheet(R.id.bsEnterSingleLocation)
        processBottomSheet(R.id.bsOrder)
        processBottomSheet(R.id.bsOrderOptions)
        processBottomSheet(R.id.bsTracking)
        processBottomSheet(R.id.bsTrackingDetails)
        processBottomSheet(R.id.bsInterCountyOrderTracking)
        processBottomSheet(R.id.bsSwitchAccounts)
        processBottomSheet(R.id.bsAddNote)
        processBottomSheet(R.id.bsSchedule)
        processBottomSheet(R.id.bsOrderHistory)
        processBottomSheet(R.id.bsOrderDetails)
        processBottomSheet(R.id.bsCancelReasons)
        processBottomSheet(R.id.bsRateDriver)
        processBottomSheet(R.id.bsVehicleDescription)
        processBottomSheet(R.id.bsVehicleOptions)
        processBottomSheet(R.id.bsTruckOptions)
        processBottomSheet(R.id.bsInterCountyOrder)
        processBottomSheet(R.id.bsRatePlayStore)
        processBottomSheet(R.id.bsFreightOrderSummary)
        processBottomSheet(R.id.bsFreightChildOrders)
        processBottomSheet(R.id.bsChildOrderTracking)
        processBottomSheet(R.id.bsFreightParent)
        processBottomSheet(R.id.bsSavedLocations)
        processBottomSheet(R.id.bsEditLocations)
    }

    /**
     * In a single pass the matching sheet is expanded and every other registered sheet is
     * collapsed, so stale overlays close too; an unregistered id leaves all sheets collapsed.
     */
    private fun showBottomSheet(id: Int) {
        bottomSheets.indices.forEach {
            val bottomSheet = bottomSheets[it]
            if (bottomSheet.bottomSheetId == id) {
                expandBottomSheet(bottomSheet.bottomSheet)
            } else {
                collapseBottomSheet(bottomSheet.bottomSheet)
            }
        }
        // Showing any sheet other than bsTracking resets the tracking fragment. Overlays opened
        // through showOverlayBottomSheet skip this step, which keeps tracking running under cancel
        // reasons or tracking details.
        if (id != R.id.bsTracking) stopTracking()
        // Both activity calls run for each single-sheet view; overlay calls leave the
        // ongoing-orders view and the navigation icon unchanged.
        activity.hideOngoingOrders()
        activity.setNavigationIcon(false)
    }

    // Expands the two given sheets together and collapses every other one
    private fun showOverlayBottomSheet(id: Int, id2: Int) {
        // Unlike showBottomSheet, there is no tracking reset and no activity change here.
        bottomSheets.indices.forEach {
            val bottomSheet = bottomSheets[it]
            if (bottomSheet.bottomSheetId == id || bottomSheet.bottomSheetId == id2) {
                expandBottomSheet(bottomSheet.bottomSheet)
            } else {
                collapseBottomSheet(bottomSheet.bottomSheet)
            }
        }
    }

    /**
     * Resets only the regular tracking fragment; inter-county polling is stopped separately in
     * processBackPress.
     */
    private fun stopTracking() {
        trackingFragment?.resetTracking()
    }

    /**
     * Returns true only when no registered sheet is expanded or half-expanded; for example, one
     * half-expanded sheet with the rest collapsed gives false. The loop checks every entry instead
     * of stopping at the first open one.
     */
    fun allBottomSheetsClosed(): Boolean {
        var areAllBottomSheetsClosed = true
        bottomSheets.forEach {
            if (isBottomSheetExpanded(getBottomSheet(it.bottomSheetId)!!)) {
                areAllBottomSheetsClosed = false
            }
        }
        return areAllBottomSheetsClosed
    }

    /**
     * Full reset used when back leaves a flow. After collapsing, it hides the keyboard, clears the
     * order, note, form, tracking and child-tracking fragments and resets the map; absent
     * fragments are skipped through ?..
     */
    fun collapseAllBottomSheets() {
        hideAllBottomSheets()
        Utils.hideKeyboard(activity)
        orderFragment?.resetOrder()
        addNoteFragment?.clearNote()
        orderFormFragment?.resetForm()
        trackingFragment?.resetTracking()
        childOrderTrackingFragment?.clearViews()
        activity.resetMap()
    }

    /**
     * Acts only on expanded or half-expanded sheets, while collapsed, dragging or settling sheets
     * keep their state. Null is unwrapped with !!, so a null from getBottomSheet for an
     * unregistered id throws here.
     */
    fun collapseBottomSheet(bottomSheet: BottomSheetBehavior<*>?) {
        if (isBottomSheetExpanded(bottomSheet!!)) bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Linear search that returns the first entry with the id, or null if the id was never
     * registered.
     */
    fun getBottomSheet(id: Int): BottomSheetBehavior<*>? {
        for (bs in bottomSheets) {
            if (bs.bottomSheetId == id) return bs.bottomSheet
        }
        return null
    }

    /**
     * The fragment gets the parent order number before the sheet is shown.
     */
    fun loadFreightChildOrdersBottomSheetWithOrderNumber(parentOrderNumber: String) {
        childOrdersFragment?.showOrderHistory(parentOrderNumber)
        showBottomSheet(R.id.bsFreightChildOrders)
    }

    /**
     * The when arms are tested from top to bottom, and only the first expanded sheet acts. For
     * this reason overlay sheets come before the base sheets they cover: with bsOrder and
     * bsSchedule both expanded, the bsSchedule arm collapses only the schedule and bsOrder stays
     * open. If no listed sheet is open, the else arm finishes the activity.
     */
    fun processBackPress() {
        // Copied to a local so that the null check below smart-casts for the calls that follow it.
        val formFrag = orderFormFragment
        when {
            // Saved locations overlays an entry sheet, so it is checked before bsEnterLocations;
            // back closes it and reopens the enter-locations sheet with its locations reset.
            isBottomSheetExpanded(getBottomSheet(R.id.bsSavedLocations)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsSavedLocations))
                showEnterLocationsBottomSheet()
            }
            // Back from the first entry sheet stops the loading indicator and drops everything
            // through collapseAllBottomSheets.
            isBottomSheetExpanded(getBottomSheet(R.id.bsEnterLocations)!!) -> {
                enterLocationsFragment?.hideLoadingCircular()
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsAddStops)!!) -> {
                showEnterLocationsBottomSheet()
            }
            // Goes back to add stops without refreshing markers.
            isBottomSheetExpanded(getBottomSheet(R.id.bsEnterSingleLocation)!!) -> {
                showAddStopsBottomSheet(false)
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsSwitchAccounts)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsSwitchAccounts))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsAddNote)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsAddNote))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsOrderOptions)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsOrderOptions))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsSchedule)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsSchedule))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsVehicleOptions)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsVehicleOptions))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsTruckOptions)!!) -> {
                // The order form takes the back press first whenever it exists and is not
                // blocking it.
                if (formFrag != null && !formFrag.isConfirmationShown()) {
                    formFrag.handleBackPress()
                } else {
                    collapseBottomSheet(getBottomSheet(R.id.bsTruckOptions))
                    expandBottomSheet(getBottomSheet(R.id.bsOrder))
                }
            }
            // Back from the inter-county form returns to the bsOrder base, which the overlay was
            // shown over.
            isBottomSheetExpanded(getBottomSheet(R.id.bsInterCountyOrder)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsInterCountyOrder))
                expandBottomSheet(getBottomSheet(R.id.bsOrder))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsVehicleDescription)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsVehicleDescription))
            }
            // Order is checked after all of its overlays. When the order view is visible, back
            // leaves the order step: three or more selected locations return to add stops and two
            // or fewer to enter locations, so a size of 3 calls showAddStopsBottomSheet(false).
            // Otherwise only the order views are reset and the sheet stays open.
            isBottomSheetExpanded(getBottomSheet(R.id.bsOrder)!!) -> {
                if (orderFragment?.isOrderVisible()!!) {
                    orderFragment?.resetOrderState()
                    if (activity.selectedLocations.size > 2) {
                        showAddStopsBottomSheet(false)
                    } else {
                        showEnterLocationsBottomSheet()
                    }
                } else {
                    orderFragment?.resetOrderViews()
                }
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsCancelReasons)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsCancelReasons))
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsTrackingDetails)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsTrackingDetails))
            }
            // Tracking is checked after bsCancelReasons and bsTrackingDetails, which overlay it,
            // so back closes those first.
            isBottomSheetExpanded(getBottomSheet(R.id.bsTracking)!!) -> {
                trackingFragment?.resetTracking()
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsOrderHistory)!!) -> {
                orderHistoryFragment?.hideLoading()
                collapseAllBottomSheets()
            }
            // Back from details returns to the history list and reloads it; history is expanded
            // directly, so no tracking reset or activity change happens.
            isBottomSheetExpanded(getBottomSheet(R.id.bsOrderDetails)!!) -> {
                collapseBottomSheet(getBottomSheet(R.id.bsOrderDetails))
                expandBottomSheet(getBottomSheet(R.id.bsOrderHistory))
                orderHistoryFragment?.loadOrderHistory()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsRateDriver)!!) -> {
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsRatePlayStore)!!) -> {
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsFreightParent)!!) -> {
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsFreightOrderSummary)!!) -> {
                collapseAllBottomSheets()
            }
            isBottomSheetExpanded(getBottomSheet(R.id.bsFreightChildOrders)!!) -> {
                collapseAllBottomSheets()
            }
            // The child-tracking sheet stays open; only its loading indicator and tracking state
            // are reset.
            isBottomSheetExpanded(getBottomSheet(R.id.bsChildOrderTracking)!!) -> {
                childOrderTrackingFragment?.hideTrackingCircular()
                childOrderTrackingFragment?.resetTracking()
            }
            // Polling is stopped here because collapseAllBottomSheets does not touch the
            // inter-county tracking fragment.
            isBottomSheetExpanded(getBottomSheet(R.id.bsInterCountyOrderTracking)!!) -> {
                interCountyOrderTracking?.stopPolling()
                collapseAllBottomSheets()
            }
            else -> {
                // Runs when no checked sheet is expanded or half-expanded, so back leaves the
                // activity.
                activity.finish()
            }
        }
    }

    /**
     * isRalmedex picks the base sheet under the note: bsOrder when true, bsTruckOptions when
     * false.
     */
    fun showAddNoteBottomSheet(isRalmedex: Boolean) {
        addNoteFragment?.showNoteInput()
        if (isRalmedex) {
            showOverlayBottomSheet(R.id.bsOrder, R.id.bsAddNote)
        } else {
            showOverlayBottomSheet(R.id.bsTruckOptions, R.id.bsAddNote)
        }
    }

    fun showAddStopsBottomSheet(shouldRefreshMarkers: Boolean) {
        addStopsFragment?.refreshLocations(shouldRefreshMarkers)
        Utils.hideKeyboard(activity)
        showBottomSheet(R.id.bsAddStops)
    }

    /**
     * isInterCountyOrder has a default but comes before required parameters, so callers that omit
     * it must pass lastItemIndex and totalItems by name. The reasons open over whichever tracking
     * sheet matches the kind of order.
     */
    fun showCancelReasonsBottomSheet(orderNumber: String,
                                     isInterCountyOrder: Boolean = false,
                                     lastItemIndex: Int,
                                     totalItems: Int) {
        cancelReasonsFragment?.loadReasonsFor(orderNumber, lastItemIndex, totalItems)
        if (!isInterCountyOrder) {
            showOverlayBottomSheet(R.id.bsTracking, R.id.bsCancelReasons)
        } else {
            showOverlayBottomSheet(R.id.bsInterCountyOrderTracking, R.id.bsCancelReasons)
        }
    }

    /**
     * The load starts before the sheet shows; showBottomSheet then also resets regular tracking
     * because this id is not bsTracking.
     */
    fun showChildOrderTrackingBottomSheet(childOrderNumber: String) {
        childOrderTrackingFragment?.loadOrder(childOrderNumber)
        showBottomSheet(R.id.bsChildOrderTracking)
        Utils.hideKeyboard(activity)
    }

    /**
     * Reuses the fragment's current binding and refreshes the price only after the sheet is
     * visible; showEditLocationsBottomSheet rebinds instead.
     */
    fun showEditLocations(shouldRefreshPrice: Boolean) {
        showBottomSheet(R.id.bsEditLocations)
        if (shouldRefreshPrice) {
            editLocations?.refreshPrice()
        }
    }

    /**
     * Binds the locations and payment state into the fragment before showing, with no price
     * refresh.
     */
    fun showEditLocationsBottomSheet(orderLocations: ArrayList<SavedLocationItem>,
                                     hasDetailedState: Boolean,
                                     stateDetails: String?,
                                     stateAmountPaid: Int,
                                     stateBalanceDue: Int,
                                     balancePaymentState: Int,
                                     balancePaymentMethod: Int) {
        editLocations?.bind(orderLocations, hasDetailedState, stateDetails, stateAmountPaid, stateBalanceDue, balancePaymentState, balancePaymentMethod)
        showBottomSheet(R.id.bsEditLocations)
    }

    /**
     * Locations are reset each time this opens, including the back-press returns from saved
     * locations, add stops and order.
     */
    fun showEnterLocationsBottomSheet() {
        enterLocationsFragment?.resetLocations()
        showBottomSheet(R.id.bsEnterLocations)
    }

    fun showEnterSingleLocationBottomSheet(isPickup: Boolean) {
        enterSingleLocationFragment?.openSearch(isPickup)
        showBottomSheet(R.id.bsEnterSingleLocation)
    }

    fun showFreightChildOrdersBottomSheet(childOrders: JsonArray, path: JsonArray, polyline: String) {
        childOrdersFragment?.populateChildOrders(childOrders, path, polyline)
        showBottomSheet(R.id.bsFreightChildOrders)
    }

    /**
     * The response text is parsed with Gson first, so malformed JSON throws JsonSyntaxException
     * before any fragment or sheet changes.
     */
    fun showFreightOrderSummaryBottomSheet(priceRequestResponse: String, charges: Int, multiplier: Int) {
        val jsonpriceRequestResponse = Gson().fromJson(priceRequestResponse, JsonObject::class.java)
        freightOrderSummaryFragment?.bindOrderSummary(jsonpriceRequestResponse, charges, multiplier)
        showBottomSheet(R.id.bsFreightOrderSummary)
    }

    /**
     * Unlike most show methods, this shows the sheet first and binds the fragment afterwards.
     */
    fun showFreightParentBottomSheet(parentOrderNumber: String,
                                     orderTime: Date,
                                     fromName: String,
                                     toName: String,
                                     stops: Int) {
        showBottomSheet(R.id.bsFreightParent)
        freightParentOrderFragment?.bindOrder(parentOrderNumber, orderTime, fromName, toName, stops)
    }

    /**
     * The tab is set and the order reloaded, markers are refreshed, and only then is the sheet
     * shown and the keyboard hidden.
     */
    fun showOrderBottomSheet(tab: Int) {
        orderFragment?.setTabAndReload(tab)
        activity.refreshMarkers()
        showBottomSheet(R.id.bsOrder)
        Utils.hideKeyboard(activity)
    }

    /**
     * The pickup card is hidden after the sheet is shown.
     */
    fun showOrderDetailsBottomSheet(order: OrderHistoryItem) {
        orderDetailsFragment?.showOrderDetails(order)
        showBottomSheet(R.id.bsOrderDetails)
        activity.hidePickupCard()
    }

    /**
     * The form always opens over bsOrder. A null vendorOption fails the id check and goes to the
     * regular form, which receives null.
     */
    fun showOrderFormBottomSheet(vendorOption: VendorOptionItem?) {
        // Vendor 26 uses the inter-county order form
        if (vendorOption?.vendorId == 26) {
            interCountyOrderForm?.setVendor(vendorOption)
            showOverlayBottomSheet(R.id.bsOrder, R.id.bsInterCountyOrder)
        } else {
            orderFormFragment?.onVendorSelected(vendorOption)
            showOverlayBottomSheet(R.id.bsOrder, R.id.bsTruckOptions)
        }
    }

    /**
     * The history is reloaded each time the sheet opens.
     */
    fun showOrderHistoryBottomSheet() {
        orderHistoryFragment?.loadOrderHistory()
        showBottomSheet(R.id.bsOrderHistory)
    }

    /**
     * The vendor option reaches the fragment first; isRalmedex chooses bsOrder or bsTruckOptions
     * as the base.
     */
    fun showOrderOptionsBottomSheet(vendorOption: VendorOptionItem?, isRalmedex: Boolean) {
        orderOptionsFragment?.setVendorOption(vendorOption)
        if (isRalmedex) {
            showOverlayBottomSheet(R.id.bsOrder, R.id.bsOrderOptions)
        } else {
            showOverlayBottomSheet(R.id.bsTruckOptions, R.id.bsOrderOptions)
        }
    }

    fun showRateDriverBottomSheet(pendingDelivery: JsonObject) {
        rateDriverFragment?.showPendingDelivery(pendingDelivery)
        showBottomSheet(R.id.bsRateDriver)
    }

    fun showRatePlayStoreBottomSheet() {
        showBottomSheet(R.id.bsRatePlayStore)
    }

    /**
     * includeAddStops picks the base sheet, bsEnterLocations when true or bsEnterSingleLocation
     * when false, and the fragment is configured after the pair is shown.
     */
    fun showSavedLocationsBottomSheet(isPickUp: Boolean, includeAddStops: Boolean) {
        if (includeAddStops) {
            showOverlayBottomSheet(R.id.bsEnterLocations, R.id.bsSavedLocations)
        } else {
            showOverlayBottomSheet(R.id.bsEnterSingleLocation, R.id.bsSavedLocations)
        }
        savedLocationsManagement?.configureMode(isPickUp, includeAddStops)
        Utils.hideKeyboard(activity)
    }

    fun showScheduleBottomSheet() {
        scheduleFragment?.loadInitialSchedule()
        showOverlayBottomSheet(R.id.bsOrder, R.id.bsSchedule)
    }

    /**
     * Account views are refreshed before the overlay opens over bsOrder or bsTruckOptions,
     * depending on isRalmedex.
     */
    fun showSwitchAccountsBottomSheet(isRalmedex: Boolean) {
        switchAccountsFragment?.updateAccountViews()
        if (isRalmedex) {
            showOverlayBottomSheet(R.id.bsOrder, R.id.bsSwitchAccounts)
        } else {
            showOverlayBottomSheet(R.id.bsTruckOptions, R.id.bsSwitchAccounts)
        }
    }

    /**
     * For a regular order, showBottomSheet(bsTracking) skips stopTracking, so the tracking just
     * started keeps running. For an inter-county order the regular tracking fragment is reset
     * while polling runs on the inter-county fragment.
     */
    fun showTrackingBottomSheet(orderNumber: String, isInterCountyOrder: Boolean = false) {
        if (!isInterCountyOrder) {
            trackingFragment?.trackOrder(orderNumber)
            showBottomSheet(R.id.bsTracking)
        } else {
            interCountyOrderTracking?.startPolling(orderNumber)
            showBottomSheet(R.id.bsInterCountyOrderTracking)
        }
        Utils.hideKeyboard(activity)
    }

    /**
     * Details open over bsTracking without stopping it, and back collapses only the details.
     */
    fun showTrackingDetailsBottomSheet(orderDetails: JSONObject?) {
        trackingDetailsFragment?.showOrderDetails(orderDetails)
        showOverlayBottomSheet(R.id.bsTracking, R.id.bsTrackingDetails)
    }

    fun showVehicleDescriptionBottomSheet(vehicle: VendorOptionItem) {
        vehicleDescriptionFragment?.showVehicle(vehicle)
        showOverlayBottomSheet(R.id.bsOrder, R.id.bsVehicleDescription)
    }

    /**
     * The options and the expandList flag are applied before the overlay opens over bsOrder.
     */
    fun showVehicleOptionsBottomSheet(vendorOptions: VendorOptionItem?, expandList: Boolean) {
        vehicleOptionsFragment?.updateOptions(vendorOptions, expandList)
        showOverlayBottomSheet(R.id.bsOrder, R.id.bsVehicleOptions)
    }

    companion object {
        /**
         * Half-expanded counts as open, so each expansion check in this class treats it the same
         * as fully expanded.
         */
        fun isBottomSheetExpanded(bottomSheetBehavior: BottomSheetBehavior<*>): Boolean {
            return bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
                    || bottomSheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        /**
         * A half-expanded sheet is left as it is, and any other state moves to STATE_EXPANDED.
         * Only this sheet changes, and callers collapse the others; null throws through !!.
         */
        private fun expandBottomSheet(bottomSheet: BottomSheetBehavior<*>?) {
            if (!isBottomSheetExpanded(bottomSheet!!)) bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Sheets are registered before the fragments are looked up, and both steps need the activity's
     * views to exist already.
     */
    init {
        setUpBottomSheets()
        initializeFragments()
    }
}
