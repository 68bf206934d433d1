/*
 * Shows a full-width dialog offering three actions: close, retry, and an action button. Retry
 * fetches the order's details and passes its route points and payment data to the main activity's
 * edit-locations bottom sheet. The action button dismisses the dialog and then runs the caller's
 * doAction callback. onCreate sets the layout, takes the activity as MainActivity and only then
 * wires the listeners, so every click handler depends on that order.
 */
package app.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.api.entities.ResultStatus as Status
import app.network.callbacks.OrderViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CancellationActionItem
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.model.SavedLocationItem
import com.cysavio.utilities.Utils
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import kotlinx.android.synthetic.main.dialog_location_or_cancel_rechedule.*
import java.util.Calendar

class ChangeLocationsOrCancelDialog(private val activity: AppCompatActivity,
                              private val orderId: String?,
                              private val cancellationReasonsItem: CancellationReasonsItem,
                              private val repository: OrderViewModel?,
                              private val actionItem : CancellationActionItem?,
                              private val doAction: () -> Unit) : AppCompatDialog(activity) {

    private var calendar: Calendar = Calendar.getInstance()

    private var mainActivity: MainActivity? = null

    /**
     * The activity is the lifecycle owner of the observation. Only SUCCESS with a non-null json
     * reaches handleResponse, ERROR shows the generic error message, and any other status does
     * nothing. With a null repository nothing is requested and no message appears.
     */
    private fun observeLocations(orderId: String) {
        repository?.getOrderInformation(orderId, false)?.observe(activity, { apiResult ->
            when (apiResult.status) {
                Status.SUCCESS -> {
                    apiResult.json?.let {
                        handleResponse(it)
                    }
                }
                Status.ERROR -> {
                    Utils.showMessage(activity, R.string.text_generic_error)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Every field is read by a fixed key, and a missing key makes get return null, so the chained
     * as-call throws. For example, confirm_status 1 gives status true and 0 gives false.
     */
    private fun handleResponse(orderInformationJson: JsonObject) {
        val path = orderInformationJson.get("path")
        val array = path.asJsonArray
        // The anonymous TypeToken carries the generic element type that erasure would otherwise
        // lose, so Gson builds SavedLocationItem objects rather than maps.
        val data: ArrayList<SavedLocationItem> = Gson().fromJson(array, object : TypeToken<ArrayList<SavedLocationItem>>() {}.type)
        val confirmStatus = orderInformationJson.get("confirm_status")
        val status = confirmStatus.asInt == 1
        val amount = orderInformationJson.get("amount").asInt
        val methodId = orderInformationJson.get("payment_method").asInt
        val optionId = orderInformationJson.get("payment_option").asInt
        val rider = orderInformationJson.get("rider").asJsonObject
        val vendorId = rider.get("vendor_id").asInt
        // If mainActivity is still null the sheet is not shown, but the dialog is dismissed
        // regardless.
        mainActivity?.bottomSheetUtils?.showEditLocationsBottomSheet(data, status, orderId, amount, vendorId, methodId, optionId)
        dismiss()
    }

    private fun setUpListeners() {
        dialog_location_or_cancel_reschedule_close_imageview.setOnClickListener {
            dismiss()
        }
        // The message is set once at setup, and when actionItem or its message is null the
        // layout's own text stays.
        actionItem?.message?.let {
            description.setText(it)
        }

        dialog_location_or_cancel_reschedule_retry.setOnClickListener {
            loadLocations()
        }

        dialog_location_or_cancel_reschedule_action.setOnClickListener {
            val reasonId = cancellationReasonsItem.reasonId
            val reason = cancellationReasonsItem.reason

            // Dismissing first means doAction runs after this dialog is already closed.
            dismiss()
            doAction()
        }
    }

    private fun loadLocations() {
        // The wait toast appears even when orderId is null, in which case no request is made.
        activity.toast(activity.getString(R.string.text_please_wait))
        orderId?.let { observeLocations(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The synthetic view references used in setUpListeners resolve against this content view,
        // so it must be set before listeners are attached.
        setContentView(R.layout.dialog_location_or_cancel_rechedule)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps do not close the dialog, leaving the close image and the
        // action button as the ways out.
        setCancelable(false)


        Utils.setUpDialogStatusBar(this)
        // Throws ClassCastException if the given activity is not a MainActivity.
        mainActivity = activity as MainActivity
        setUpListeners()
    }
}
