/*
 * Shows the cancellation reasons for an order inside a bottom sheet and routes the user's choice
 * to the right cancellation step. After the view is created, setUpViews connects the
 * activity-scoped OrderViewModel, the adapter and an observer that keeps the latest order JSON.
 * fetchCancellationReasons turns the server's JSON into CancellationReasonsItem objects; it runs
 * on every resume and from loadReasonsFor, which must first store the order number, page and page
 * size. A tapped reason goes through onReasonClick, which either opens a confirmation dialog or
 * calls submitCancellation. submitCancellation asks for the fee and then either shows
 * FeeCancelDialog or calls cancelOrder, sharing selectedPrice and cancellationFeeMessage with
 * MainActivity along the way.
 */
package com.cysavio.view.fragments

import timber.log.Timber
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiResult
import app.api.entities.ResultStatus.ERROR
import app.api.entities.ResultStatus.ERRORMESSAGE
import app.api.entities.ResultStatus.SUCCESS
import app.adapters.CancellationReasonsAdapter
import app.dialog.CancelRescheduleDialog
import app.dialog.ChangeLocationsOrCancelDialog
import app.dialog.FeeCancelDialog
import app.dialog.InfoCancelDialog
import app.network.callbacks.OrderViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.CancellationActionItem
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_cancel_reasons.*
import org.json.JSONException
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject

/**
 * Acts as the click listener for the back button and as the adapter's callback for reason taps.
 */
class CancelReasons : Fragment(), View.OnClickListener, CancellationReasonsAdapter.OnReasonClickListener {
    /**
     * Filled by the jsonResult observer in setUpViews; minutesSinceOrder reads "date_time" from it
     * and returns null while it is still unset.
     */
    private var orderData: JsonObject? = null
    private var mainActivity: MainActivity? = null
    private var viewModel: OrderViewModel? = null
    lateinit var reasonsRecyclerView: RecyclerView
    private var reasonsAdapter: CancellationReasonsAdapter? = null
    private lateinit var cancelMessageDialog: FeeCancelDialog

    @Inject
    lateinit var analytics: AnalyticsTracker
    lateinit var rootView: View
    /**
     * The page defaults to 1 and the page size to 0 until loadReasonsFor overwrites them; onResume
     * fetches again with whatever values are stored.
     */
    private var page = 1
    private var pageSize = 0
    private val sevenActionCode = 7
    /**
     * onReasonClick compares these codes with the action type it picks.
     */
    private val changeLocationsActionCode = 4
    private val cancellationInfoActionCode = 5
    private val cancelAtOnceActionCode = 13
    /**
     * Set only by loadReasonsFor; cancelOrder applies !! to it, so a cancellation before that call
     * throws.
     */
    private var orderNumber: String? = null
    /**
     * The same list instance is cleared and refilled on each successful fetch, passed to the
     * adapter and returned by getReasons.
     */
    private var reasons: MutableList<CancellationReasonsItem> = ArrayList()
    private var user: UserItem? = null

    /**
     * Must run after the view exists, because it uses synthetic view references, and before any
     * fetch, because viewModel and user are set here. If viewModel is null, the safe calls in the
     * fetch methods skip the request entirely.
     */
    private fun setUpViews() {
        mainActivity = activity as MainActivity?
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        fabBack.setOnClickListener(this)
        reasonsRecyclerView = rvCancellationReasons
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        reasonsRecyclerView.layoutManager = mLayoutManager
        reasonsAdapter = CancellationReasonsAdapter(this)
        reasonsRecyclerView.adapter = reasonsAdapter
        user = StorageUtils.getUser()
        // observe json result of order
        viewModel?.jsonResult?.observe(viewLifecycleOwner, { json -> orderData = json })
    }

    /**
     * Requests reasons for the stored page, page size and the user's country code, and parses each
     * successful response into the shared reasons list.
     */
    private fun fetchCancellationReasons() {
        val cancelData = viewModel?.getCancellationReasons(page, pageSize, user?.countryCode!!)
        if (cancelData != null) {
            cancelData.observe(this, { apiResult: ApiResult ->
                when (apiResult.status) {
                    SUCCESS -> {
                        // The reasons are expected under a "data" array; if it is missing, the
                        // list keeps its previous contents, and that old list is handed to the
                        // adapter again.
                        val result = (apiResult.json?.get("data")?.asJsonArray)
                        if(result != null){
                            reasons.clear()
                            for (i in 0 until result.size()) {
                                val mainObject: JsonObject = result.get(i).asJsonObject
                                val actions = ArrayList<CancellationActionItem>()
                                var actionsArray: JsonArray? = null
                                // A non-array "actions" value makes asJsonArray throw
                                // IllegalStateException; the catch lets that reason continue with
                                // an empty action list.
                                try {
                                    actionsArray = mainObject.getAfterCheck("actions")?.asJsonArray
                                } catch (ignored: IllegalStateException) {
                                }
                                if (actionsArray != null) {
                                    for (j in actionsArray) {
                                        val actionObject = j.asJsonObject
                                        if (actionObject != null) {
                                            // action_type is read without a presence check, unlike
                                            // the optional fields below it, which become null when
                                            // absent.
                                            val action_type = actionObject["action_type"].asInt
                                            val comparator = actionObject.getAfterCheck("comparator")?.asInt
                                            val cancellationFee = actionObject.getAfterCheck("cancellation_fee")?.asInt
                                            val duration = actionObject.getAfterCheck("duration")?.asInt
                                            val currency = actionObject.getAfterCheck("currency")?.asString
                                            val message = actionObject.getAfterCheck("message")?.asString
                                            actions.add(CancellationActionItem(action_type, null, cancellationFee, comparator, currency, message, duration))
                                        }
                                    }
                                }
                                // The reason text, id and status are read directly, so each reason
                                // object must contain all three.
                                val reasonString = mainObject["cancellation_reason"].asString
                                val reasonId = mainObject["cancellation_reason_id"].asInt
                                val status = mainObject["status"].asInt
                                val data = CancellationReasonsItem(reasonString, reasonId, status, actions)
                                reasons.add(data)
                            }
                        }

                        reasonsAdapter?.setReasons(reasons)
                    }

                    // Only ERROR gives feedback, showing the throwable's text; any other status
                    // leaves the list untouched.
                    ERROR -> Utils.showMessageFromString(getContext(), apiResult.throwable.toString())
                    else -> {}
                }
            })
        }
    }

    /**
     * Asks for free-text input when the "other" reason is chosen; the entered text is only checked
     * for being non-empty and is not passed to onConfirm.
     */
    private fun showOtherReasonDialog(onConfirm: () -> Unit) {
        val dialogBuilder = AlertDialog.Builder(mainActivity!!, R.style.alertDialogStyle)
        val inflater = this.activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_other_cancell_reason,null)
        // The no-op listener is set only so that the positive button exists; its real behaviour is
        // attached after show().
        dialogBuilder.setView(dialogView).setCancelable(false).setPositiveButton(getString(R.string.text_other_cancellation_reason_button)) { _, _ -> }
        val alertDialog = dialogBuilder.create()
        alertDialog.show()

        // getButton returns the button only after show(). Replacing its click listener stops
        // AlertDialog from dismissing automatically, so the dialog stays open when the input is
        // empty.
        val yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        yesButton.setTextColor(resources.getColor(R.color.colorPrimary))
        yesButton.setOnClickListener {
            val reason = dialogView?.findViewById<EditText>(R.id.etCancellationOtherReason)
            if (reason?.text.toString().isNotEmpty()) {
                alertDialog.cancel()
                onConfirm()
            } else {
                Utils.showMessageFromString(context,getString(R.string.text_cancel_reason_prompt))
            }
        }

        // The close icon dismisses the dialog without calling onConfirm.
        val  cancelButton = dialogView!!.findViewById<ImageView>(R.id.ivCancelEditTextDialog)
        cancelButton.setOnClickListener { alertDialog.cancel() }
    }

    private fun showGenericError() {
        Utils.showMessage(activity, R.string.text_generic_error)
    }

    /**
     * Sends the final cancellation for the stored order, showing a loading card and collapsing
     * every bottom sheet while the request runs.
     */
    private fun cancelOrder(reasonId: Int, reason: String) {
        analytics.trackEvent("Show cancellation options")
        mainActivity?.showLoadingCard(R.string.text_cancelling_order, true)
        mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
        val cancelData = viewModel?.cancelOrder(orderNumber!!, reasonId, reason)
        if (cancelData != null) {
            cancelData.observe(this, { apiResult: ApiResult ->
                mainActivity?.showLoadingCard(0, false)
                when (apiResult.status) {
                    SUCCESS ->
                        run {
                            val json = apiResult.json
                            if (json != null) {
                                try {
                                    // The status counts as true only when it is a primitive true;
                                    // a missing or non-primitive status falls through to the
                                    // generic error.
                                    val status = apiResult.json!!["status"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
                                    if (status) {
                                        Utils.showMessage(
                                            activity,
                                            R.string.text_order_cancelled
                                        )
                                        // Notifications are cleared when no fee price was stored,
                                        // or when it is exactly 0.0. For example, after
                                        // submitCancellation stores a fee of 200.0, the fee
                                        // notification it posted stays visible.
                                        if(mainActivity?.selectedPrice != null){
                                            val price = mainActivity?.selectedPrice
                                            if (price != null){
                                                if (price == 0.00){
                                                    Utils.clearAllNotifications(requireActivity())
                                                }
                                            }
                                        }else{
                                            Utils.clearAllNotifications(requireActivity())
                                        }
                                    } else {
                                        showGenericError()
                                    }
                                } catch (e: JSONException) {
                                    Timber.e(e)
                                }
                            } else {
                                showGenericError()
                            }
                            // Sent after every SUCCESS response, including failed or empty ones;
                            // its result is observed and ignored.
                            viewModel?.usePromoCode("", 0, true, 0)!!.observe(this, { promoResult: ApiResult ->
                                when (promoResult.status) {
                                    SUCCESS -> {}
                                    ERROR -> {}
                                    else -> {}
                                }
                            })
                        }
                    // For ERRORMESSAGE with status false, the server's "message" and "reason"
                    // strings each appear as a separate message when present.
                    ERRORMESSAGE -> {
                        val json = apiResult.json
                        if (json != null) {
                            val status = json["status"].asBoolean
                            if (!status) {
                                val message = json.getAfterCheck("message")?.asString
                                message?.let {
                                    Utils.showMessageFromString(activity,
                                        it
                                    )
                                }
                                val reason = json.getAfterCheck("reason")?.asString
                                reason?.let {
                                    Utils.showMessageFromString(activity,
                                        it
                                    )
                                }
                            }
                        }
                    }

                    ERROR ->
                        run { showGenericError() }
                    else -> {}
                }
            })
        }
    }

    /**
     * Asks the server for the fee on this reason before cancelling; when orderNumber is null, only
     * the "please wait" message appears.
     */
    private fun submitCancellation(cancellationReasonsItem: CancellationReasonsItem, orderNumber: String?){
        Utils.showMessage(requireContext(),R.string.text_please_wait)
        if (orderNumber != null) {
            viewModel?.fetchCancellation(cancellationReasonsItem.reasonId, orderNumber)
                ?.observe(this, { result ->
                    when (result.status) {
                        SUCCESS -> {
                            val data = result.json
                            try {
                                Timber.d("cancel: $data")
                                // A missing fee counts as 0.0, so that reason is cancelled at once
                                // through cancelOrder.
                                val fee = data?.getAfterCheck("cancellation_fee")?.asDouble ?: 0.0
                                if (fee > 0){
                                    val message = getString(R.string.post_confirmation_cancellation_dialog_message)
                                    val currency = data?.get("currency")?.asString
                                    val cancellationFee = data?.get("cancellation_fee")?.asInt
                                    // For example, a cancellation_fee of 200 is formatted into the
                                    // message as 200 along with its currency, and 200.0 is stored
                                    // as selectedPrice, so cancelOrder later keeps the
                                    // notifications.
                                    var text = String.format(message,currency,cancellationFee)
                                    mainActivity?.cancellationFeeMessage = text
                                    mainActivity?.selectedPrice = data?.get("cancellation_fee")?.asDouble
                                    mainActivity?.let {
                                        Utils.showNotification(it.applicationContext,"",text,null)
                                        // The stored message is passed on, and the dialog gets the
                                        // ViewModel and order number so it can finish the
                                        // cancellation itself.
                                        cancelMessageDialog = FeeCancelDialog(mainActivity!!, mainActivity?.cancellationFeeMessage, cancellationReasonsItem, orderNumber, viewModel)
                                        cancelMessageDialog.show()
                                    }
                                }else{
                                    cancelOrder(cancellationReasonsItem.reasonId, cancellationReasonsItem.reason)
                                }
                            }catch (e: JSONException){
                                e.printStackTrace()
                                Timber.e(e)
                            }
                            // The sheet collapses after any SUCCESS response, whether a fee dialog
                            // was shown or cancelOrder was started.
                            goBack()
                        }
                        // ERROR is only logged; the user sees nothing beyond the earlier "please
                        // wait" message.
                        ERROR ->
                            Timber.e(result.toString())
                        else -> {}
                    }
                })

        }
    }

    fun getAdapter(): CancellationReasonsAdapter? {
        return reasonsAdapter
    }

    /**
     * Stores the order and paging values that the fetch, onResume and cancelOrder rely on, then
     * loads at once.
     */
    fun loadReasonsFor(orderNumber: String, pageSize: Int, page: Int) {
        this.orderNumber = orderNumber
        this.pageSize = pageSize
        this.page = page
        fetchCancellationReasons()
    }

    /**
     * Returns the live list, so later fetches change what callers hold.
     */
    fun getReasons(): List<CancellationReasonsItem?> {
        return reasons
    }

    /**
     * Picks the first action whose type opens its own dialog, then dispatches on that type. For
     * example, actions [13, 4] select 4 and open ChangeLocationsOrCancelDialog, while [13] alone
     * selects nothing and falls to the else branch. cancellationAction must be non-null.
     */
    override fun onReasonClick(cancellationReasonsItem: CancellationReasonsItem, position: Int) {
        val reasonId = cancellationReasonsItem.reasonId
        val reason = cancellationReasonsItem.reason
        // Action types that open their own confirmation dialog
        val cancellationActionPaths = arrayListOf(1,4,5)
        var currentAction: CancellationActionItem? = null
        for (action in cancellationReasonsItem.cancellationAction!!) {
            if (cancellationActionPaths.contains(action.action_type)) {
                currentAction = action
                break
            }
        }

        var actionId = currentAction?.action_type

        // Given to the dialogs and to the other-reason prompt, so that confirming there still goes
        // through the fee check in submitCancellation.
        val proceedWithCancellation: () -> Unit={
            submitCancellation(cancellationReasonsItem,orderNumber)
        }
        // A reason whose text matches the "other" string ignores its actions and uses
        // Int.MAX_VALUE as a marker for the free-text prompt.
        if (reason.equals(getString(R.string.text_other_reason), ignoreCase = true)) {
            actionId = Int.MAX_VALUE
        }

        when (actionId) {
            changeLocationsActionCode -> {
                ChangeLocationsOrCancelDialog(mainActivity!!, orderNumber, cancellationReasonsItem, viewModel, currentAction, proceedWithCancellation).show()
                // Only this sheet collapses; the dialog stays shown over the activity.
                goBack()
            }

            cancellationInfoActionCode -> {
                minutesSinceOrder()
                InfoCancelDialog(mainActivity!!, orderNumber, cancellationReasonsItem, viewModel, currentAction, proceedWithCancellation).show()
                goBack()
            }

            1 -> {
                CancelRescheduleDialog(mainActivity!!, orderNumber, cancellationReasonsItem, viewModel, currentAction, proceedWithCancellation).show()
                goBack()
            }

            cancelAtOnceActionCode -> submitCancellation(cancellationReasonsItem,orderNumber)

            Int.MAX_VALUE -> {
                showOtherReasonDialog(proceedWithCancellation)
            }

            else -> submitCancellation(cancellationReasonsItem,orderNumber)
        }
    }

    /**
     * Returns the whole minutes between the order's "date_time" and now. For example, 2,700,000 ms
     * difference / 1000 / 60 gives 45. The result is null when no order data is stored, when the
     * date is missing or does not parse, or when any exception is thrown.
     */
    private fun minutesSinceOrder(): Int? {
        return try {
            val mOrderData = orderData ?: return null
            val mOrderDate = mOrderData.get("date_time")?.asString
            val orderDate = DateTimeUtils.stringToDate(mOrderDate)
            val date = Calendar.getInstance().time
            if (orderDate != null) ((date.time-orderDate.time)/1000/60).toInt() else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.fabBack) {
            goBack()
        }
    }

    /**
     * Injection happens here so that analytics is set before goBack or cancelOrder use it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_cancel_reasons, container, false)
        Utils.getComponent()?.inject(this)
        // The body gets at least half the screen height; for example, a 1920 px tall display gives
        // a minimum of 960 px.
        val halfScreenHeight = resources.displayMetrics.heightPixels/2
        val bodyCancels = rootView.findViewById<LinearLayout>(R.id.body_cancels)
        bodyCancels.minimumHeight = halfScreenHeight
        return rootView
    }

    /**
     * Reloads the reasons on every resume, using the last stored paging values.
     */
    override fun onResume() {
        super.onResume()
        fetchCancellationReasons()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Records the event and collapses only the cancellation-reasons bottom sheet; the fragment
     * itself stays attached.
     */
    fun goBack() {
        analytics.trackEvent("Go Back")
        val bs = mainActivity?.bottomSheetUtils?.getBottomSheet(R.id.bsCancelReasons)
        mainActivity?.bottomSheetUtils?.collapseBottomSheet(
            bs
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
