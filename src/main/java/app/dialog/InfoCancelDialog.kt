/*
 * Shows information about a cancellation reason, with a close icon and a cancel-order button that
 * closes the dialog and runs the caller's doAction.
 */
package app.dialog

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.CancellationActionItem
import com.cysavio.model.CancellationReasonsItem
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import app.network.callbacks.OrderViewModel
import kotlinx.android.synthetic.main.dialog_info_cancel.*
import java.util.Calendar

/**
 * The dialog sends nothing itself, and all follow-up work goes through doAction.
 */
class InfoCancelDialog(
    private val activity: AppCompatActivity,
    private val reasonTitle: String?,
    private val reasonsItem: CancellationReasonsItem,
    private val repository: OrderViewModel?,
    private val actionItem: CancellationActionItem?,
    private val doAction: () -> Unit,
) : AppCompatDialog(activity) {

    private var mainActivity: MainActivity? = null
    private var calendar = Calendar.getInstance()


    /**
     * The description keeps its layout text unless actionItem provides a message.
     */
    private fun setUpViews() {
        ivClose.setOnClickListener { dismiss() }
        actionItem?.message?.let {
            description.text = it
        }

        dialog_button_cancel_order.setOnClickListener {
            val reasonId = reasonsItem.reasonId
            val reason = reasonsItem.reason
            // Dismissal comes before doAction, so the caller's follow-up runs with this dialog
            // already closed.
            dismiss()
            doAction()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        setContentView(R.layout.dialog_info_cancel)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Back or an outside touch closes it without running doAction.
        setCancelable(true)
        Utils.setUpDialogStatusBar(this)

        // The cast throws ClassCastException unless the activity is a MainActivity.
        mainActivity = activity as MainActivity

        setUpViews()
    }
}
