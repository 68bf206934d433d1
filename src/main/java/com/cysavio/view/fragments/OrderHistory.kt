/*
 * Shows a horizontal list of past orders inside MainActivity and sends a tapped order to a
 * tracking, details or freight child-order sheet. initViews must run first, because
 * loadOrderHistory and the tap handler use the adapter, view model and activity it sets up. Each
 * load empties the shared orders list, observes the view model's result, and then either fills the
 * list from the JSON "data" array or reports the failure and leaves through processBackPress. The
 * orders list is shared by the adapter, the tap handler and the response parser. requestFailed
 * links the ERRORMESSAGE and ERROR branches so that one failed load shows a single message.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.adapters.OrderHistoryAdapter
import app.network.callbacks.OrderViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.OrderHistoryItem
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.ListLinearLayoutManager
import com.cysavio.view.views.RecyclerTouchListener
import io.sentry.Sentry
import javax.inject.Inject
import org.json.JSONException

class OrderHistory : Fragment(),
    View.OnClickListener {
    /**
     * Injected in onCreateView. If Utils.getComponent() returns null the inject call is skipped,
     * and the first read of a lateinit field then throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var analytics: AnalyticsTracker
    @Inject
    internal lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
    /**
     * Set once the server answers with a false status. While it is set, later ERROR results show
     * no message and do not close the screen. It is cleared at the start of each load.
     */
    var requestFailed: Boolean = false

    lateinit var rootView: View
    private var orderAdapter: OrderHistoryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * This same instance is handed to the adapter, so clearing or adding here changes what the
     * adapter shows once it is notified. The list is never reassigned.
     */
    private val orders = ArrayList<OrderHistoryItem>()
    private var mainActivity: MainActivity? = null
    private var viewModel: OrderViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_order_history, container, false)
        // Injection runs before the view is returned, so the analytics fields are set by
        // onViewCreated and by any later load.
        Utils.getComponent()?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // The cast throws if the host is not a MainActivity. The view model is then scoped to that
        // activity rather than to this fragment, so it outlives this fragment's view.
        mainActivity = activity as MainActivity?

        // Get a new or existing ViewModel from the ViewModelProvider.
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)

        orderAdapter = OrderHistoryAdapter(
            mainActivity!!,
            orders
        )
        // Horizontal and not reversed, so orders scroll sideways with the first item at the left.
        layoutManager = ListLinearLayoutManager(
            activity!!,
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // Not fixed size, because each load clears and refills the item count.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = orderAdapter
        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
        // Item taps come through the touch listener added here, not through the adapter.
        setupItemClickListener()
    }

    private fun setupItemClickListener() {
        requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
            .addOnItemTouchListener(
                RecyclerTouchListener(
                    mainActivity!!,
                    object : RecyclerTouchListener.OnItemGestureListener {
                        // Does nothing while the list is empty. Otherwise it hides the list and
                        // scrolls to the tapped item. Orders with vendorType 25 and a
                        // parentOrderNumber take the freight path. Every other order goes to
                        // tracking or to details, depending on deliveryStatus. Only
                        // IndexOutOfBoundsException is caught.
                        override fun onItemClick(view: View?, position: Int?) {
                            try {
                                if (orders.size > 0) {
                                    analytics.trackEvent("Select Order History Item")
                                    // Hides the order list layout before a bottom sheet is opened
                                    // over it.
                                    hideLoading()
                                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                        .smoothScrollToPosition(position!!)
                                    val order = orders[position]
                                    // Example: vendorType 25, a parentOrderNumber set, childOrders
                                    // present and freightStatus "in transit" opens the child-order
                                    // sheet. With "delivered" the details sheet opens instead.
                                    // With a null freightStatus no sheet opens.
                                    if (orders[position].vendorType == 25 && orders[position].parentOrderNumber != null) {
                                        if (orders[position].childOrders != null) {
                                            val freightStatus = orders[position].freightStatus
                                            if (freightStatus != null) {
                                                if (freightStatus == "delivered") {
                                                    mainActivity?.bottomSheetUtils?.showOrderDetailsBottomSheet(
                                                        order
                                                    )
                                                } else {
                                                    showFreightChildOrders(
                                                        orders[position].childOrders!!,
                                                        orders[position].pathData!!,
                                                        orders[position].polyline!!
                                                    )
                                                }
                                            }
                                        } else {
                                            // Freight parent orders without childOrders get a
                                            // generic error, the loading card is hidden and all
                                            // sheets are collapsed.
                                            Utils.showMessage(activity, R.string.text_generic_error)
                                            mainActivity?.showLoadingCard(
                                                R.string.text_getting_order_history,
                                                false
                                            )
                                            mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
                                        }
                                    } else {
                                        //Firebase analytics
                                        val params = ParametersBuilder()
                                        // The order number is added to the event only when it is
                                        // non-null.
                                        order.orderNumber?.let { params.param("order_number", it) }
                                        googleAnalyticsProvider.logEventWithParams(
                                            "select_order",
                                            params
                                        )
                                        // deliveryStatus 0, 1 or 2 opens live tracking. Any other
                                        // value, for example 3, shows the details sheet.
                                        if (orders[position].deliveryStatus == 0 ||
                                            orders[position].deliveryStatus == 1 || orders[position].deliveryStatus == 2) {
                                            mainActivity?.showLoadingCard(
                                                R.string.text_loading_order,
                                                true
                                            )

                                            // The second argument is true only when vendorType is
                                            // 26.
                                            mainActivity?.bottomSheetUtils?.showTrackingBottomSheet(
                                                order.orderNumber!!,
                                                order.vendorType == 26
                                            )
                                        } else {
                                            mainActivity?.bottomSheetUtils?.showOrderDetailsBottomSheet(
                                                order
                                            )
                                        }
                                    }
                                }
                            } catch (e: IndexOutOfBoundsException) {
                                // Capture outside bounds exception
                                Timber.e(e)
                            }
                        }

                        // Long presses and double taps are ignored.
                        override fun onItemLongPress(view: View?, position: Int?) {
                        }

                        override fun onItemDoubleTap(view: View?, position: Int?) {
                        }
                    })
            )
    }

    /**
     * Orders are cleared and the adapter notified before the request, and the adapter is notified
     * again after a successful, non-empty response. The observer is bound to the fragment's lifecycle.
     */
    fun loadOrderHistory() {
        // The analytics events fire on every call, before the request runs.
        analytics.trackEvent("Open Order History Page")
        googleAnalyticsProvider.logEvent("select_orders")
        mainActivity?.showLoadingCard(R.string.text_getting_order_history, true)
        // Cleared so that an ERROR from this load is reported even if the previous load failed
        // with a false status.
        requestFailed = false
        orders.clear()
        orderAdapter?.notifyDataSetChanged()
        viewModel?.getOrderHistory()?.observe(
            this,
            androidx.lifecycle.Observer<ApiResult> { res ->
                when (res.status) {
                    ResultStatus.SUCCESS -> {
                        analytics.trackEvent("Order History Page Opened")

                        // Parsing, list updates and hiding the loading card all happen in
                        // onOrderHistoryResponse.
                        onOrderHistoryResponse(res.json)

                        Timber.d("API res: https://auth.orders.example/v1/order_history data ${res.json.toString()}")
                    }
                    ResultStatus.ERRORMESSAGE -> {
                        val response = res.json
                        if (response != null) {
                            // A false status shows "reason" if present, otherwise "message". If
                            // neither key is present no text is shown, but the screen still
                            // closes.
                            if (!response["status"].asBoolean) {
                                if (response.has("reason")) {
                                    Utils.showMessageFromString(
                                        requireActivity(),
                                        response["reason"].asString
                                    )
                                } else if (response.has("message")) {
                                    Utils.showMessageFromString(
                                        requireActivity(),
                                        response["message"].asString
                                    )
                                }
                                // Set before closing the screen, so an ERROR result that follows
                                // in the same load is silent.
                                requestFailed = true
                                onOrderHistoryError(null)
                            }
                        }
                    }
                    ResultStatus.ERROR -> {
                        // Shows the processed throwable text and closes the screen, unless an
                        // ERRORMESSAGE already did so in this load.
                        if (!requestFailed) {
                            Utils.showMessageFromString(
                                requireActivity(),
                                ErrorUtils.processError(res.throwable)
                            )
                            onOrderHistoryError(null)
                        }
                    }
                    else -> {}
                }
            })
    }

    /**
     * Collapses the freight parent sheet, hides the loading card and opens the child-order sheet.
     * The arguments are nullable but are forced non-null here, so a null one throws.
     */
    private fun showFreightChildOrders(
        childOrders: JsonArray?,
        pathData: JsonArray?,
        polyline: String?
    ) {
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(
            mainActivity?.bottomSheetUtils?.getBottomSheet(
                R.id.bsFreightParent
            )
        )
        mainActivity?.showLoadingCard(R.string.text_getting_order_history, false)
        mainActivity?.bottomSheetUtils?.showFreightChildOrdersBottomSheet(
            childOrders!!,
            pathData!!,
            polyline!!
        )
    }

    /**
     * Example: status true and a "data" array of three objects adds three items, scrolls to the
     * start, refreshes the adapter, reveals the list and hides the loading card. An empty array
     * shows a message and goes back. A false status does nothing here. A missing field or a
     * malformed item is caught and reported through onOrderHistoryError with the response
     * attached.
     */
    private fun onOrderHistoryResponse(response: JsonObject?) {
        if (response != null) {
            try {
                if (response["status"].asBoolean) {
                    val data: JsonArray = response.getAsJsonArray("data")
                    if (data.size() > 0) {
                        for (i in 0 until data.size()) {
                            val orderObject = data[i].asJsonObject
                            val order = OrderHistoryItem(orderObject)
                            orders.add(order)
                        }
                        // Scrolls back to the first order so the refreshed list starts at its
                        // beginning.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                        orderAdapter?.notifyDataSetChanged()
                        val layout: LinearLayout = requireView().findViewById(R.id.llOrderHistory)
                        Utils.showViewCircular(layout)
                        mainActivity?.showLoadingCard(0, false)
                    } else {
                        Utils.showMessage(activity, R.string.text_no_orders_found)
                        mainActivity?.showLoadingCard(0, false)
                        mainActivity?.bottomSheetUtils?.processBackPress()
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                Utils.showMessage(activity, R.string.error_order_history)
                onOrderHistoryError(response)
            }
        } else {
            // A null body shows an error and goes back. No Sentry report is sent, because the
            // response passed on is null.
            Utils.showMessage(activity, R.string.error_order_history)
            onOrderHistoryError(response)
        }
    }

    /**
     * Sends a Sentry report only for a non-null response. The observer always passes null, so only
     * exceptions thrown while parsing a response are reported. The screen is closed in every case.
     */
    private fun onOrderHistoryError(response: JsonObject?) {
        if (response != null) {
            // Log this error on sentry
            Sentry.configureScope(ResponseScopeCallback(response))
            Sentry.captureMessage("Get order history request failed")
        }
        // A resource id of 0 with false hides the loading card.
        mainActivity?.showLoadingCard(0, false)
        mainActivity?.bottomSheetUtils?.processBackPress()
    }

    /**
     * Only the back button is handled. It logs the exit and closes the screen through
     * processBackPress.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.fabBack -> {
                analytics.trackEvent("Go Back")
                googleAnalyticsProvider.logEvent("exit_order_history")
                mainActivity?.bottomSheetUtils?.processBackPress()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reverses the circular reveal used after a successful load, hiding the order list layout.
     */
    fun hideLoading() {
        Utils.hideViewCircular(requireView().findViewById(R.id.llOrderHistory))
    }
}
