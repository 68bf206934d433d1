/*
 * Confirms cancelling an order that carries a fee and, on confirm, sends the cancellation through
 * the repository. The confirm button passes the chosen reason's id and text to cancelOrder, which
 * shows a loading card on MainActivity, calls the repository and observes the result. A successful
 * cancellation shows a message, clears notifications and closes the dialog, and after any SUCCESS
 * result a second repository call, usePromoCode, is observed. mainActivity is filled in onCreate,
 * so the UI steps routed through it only happen once the dialog is created.
 */
package app.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.utilities.Utils.clearAllNotifications
import com.cysavio.utilities.Utils.setUpDialogStatusBar
import com.cysavio.utilities.Utils.showMessage
import com.cysavio.utilities.Utils.showMessageFromString
import com.cysavio.utilities.getAfterCheck
import com.cysavio.utilities.toast
import com.cysavio.view.activities.MainActivity
import app.api.ApiResult
import app.api.entities.ResultStatus as ApiStatus
import app.network.callbacks.OrderViewModel
import kotlinx.android.synthetic.main.dialog_fee_cancel.*
import org.json.JSONException
import timber.log.Timber

/**
 * onCreate casts the activity to MainActivity and throws ClassCastException if it is any other
 * type.
 */
class FeeCancelDialog(
    private val activity: AppCompatActivity,
    private val message: String?,
    private val reasonsItem: CancellationReasonsItem,
    private val orderId: String?,
    private val repository: OrderViewModel?,

    ) : AppCompatDialog(activity) {

    private var mainActivity: MainActivity? = null

    /**
     * The loading card and collapsed bottom sheets are set up before the order id is checked, so
     * the empty-id branch hides the card again before showing the failure toast.
     */
    private fun cancelOrder(reasonId: Int, reason: String) {
        mainActivity?.analytics?.trackEvent("Show cancellation options")
        mainActivity?.showLoadingCard(R.string.text_cancelling_order, true)
        mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
        if (orderId.isNullOrEmpty()) {
            mainActivity?.showLoadingCard(0, false)
            mainActivity?.toast(context.getString(R.string.failed_to_cancel_order))
            return
        }
        repository?.cancelOrder(orderId, reasonId, reason)?.observe(activity, Observer<ApiResult> {
            // The loading card is hidden first for every status, including ERROR and any other.
            mainActivity?.showLoadingCard(0, false)
            when (it.status) {
                ApiStatus.SUCCESS -> {
                    var cancelled = false
                    it.json?.let { jsonObject ->
                        try {
                            // Status counts as true only when it is present, primitive and reads
                            // as true; a missing or non-primitive status, or false, shows the
                            // generic error and leaves the dialog open.
                            if (jsonObject["status"]?.takeIf { s -> s.isJsonPrimitive }?.asBoolean == true) {
                                showMessage(
                                    activity,
                                    R.string.text_order_cancelled
                                )
                                clearAllNotifications(activity)
                                dismiss()
                                cancelled = true
                            } else {
                                showMessage(
                                    activity,
                                    R.string.text_generic_error
                                )
                            }
                        } catch (e: JSONException) {
                            Timber.e(e)
                        }
                    } ?: showMessage(
                        activity,
                        R.string.text_generic_error
                    )
                    // Runs on every SUCCESS result, whether the body was missing or status was
                    // false. Its success repeats the cancelled message only after status true.
                    repository?.usePromoCode("", 0, true, 0)
                        ?.observe(activity, Observer<ApiResult> {
                            when (it.status) {
                                ApiStatus.SUCCESS -> {
                                    if (cancelled) showMessage(
                                        activity,
                                        R.string.text_order_cancelled
                                    )
                                }
                                else -> {
                                }
                            }
                        })
                }
                ApiStatus.ERRORMESSAGE -> {
                    // Both message and reason are shown when present, so one response can raise
                    // two messages; a body whose status is true shows nothing here.
                    it.json?.let { cancelJson ->
                        if (!cancelJson["status"].asBoolean) {
                            getAfterCheck(cancelJson, "message")?.asString?.let { err ->
                                showMessageFromString(
                                    activity,
                                    err
                                )
                            }

                            getAfterCheck(cancelJson, "reason")?.asString
                                ?.let { err ->
                                    showMessageFromString(
                                        activity,
                                        err
                                    )
                                }
                        }
                    }
                }
                // Transport failures show only a generic message, and the throwable is not
                // reported.
                ApiStatus.ERROR -> showMessage(
                    activity,
                    R.string.text_generic_error
                )
                else -> {
                }
            }
        })
    }

    private fun setUpViews() {
        // With a null message the description is left empty.
        description?.text = message

        ivClose.setOnClickListener { dismiss() }

        // The dialog stays open while the request runs; it closes only after a successful
        // cancellation, or through the close icon or back press.
        dialog_fee_cancel_button_confirm.setOnClickListener {
            val reasonId = reasonsItem.reasonId
            val reason = reasonsItem.reason
            cancelOrder(reasonId, reason)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        setContentView(R.layout.dialog_fee_cancel)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Back or an outside touch can close it while a cancellation request is still being
        // observed.
        setCancelable(true)
        setUpDialogStatusBar(this)

        mainActivity = activity as MainActivity

        setUpViews()
    }
}
