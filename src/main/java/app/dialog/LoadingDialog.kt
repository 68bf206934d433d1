/*
 * Shows a full-screen, untitled loading dialog. dismissSplashDelayed starts hiding flSplashDialog
 * through Utils.hideViewCircular and dismisses the dialog 300 ms later.
 */
package app.dialog

import timber.log.Timber
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.Utils
import kotlinx.android.synthetic.main.loading_dialog.*

class LoadingDialog(private val activity: Activity) : AppCompatDialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Utils.setUpDialogStatusBar(this)
    }

    fun dismissSplashDelayed() {
        Utils.hideViewCircular(flSplashDialog)
        // The handler uses the calling thread's looper, and on a thread without one the method
        // returns after hiding the view, leaving the dialog showing.
        Handler(Looper.myLooper() ?: return).postDelayed({
            try {
                // Dismissal is skipped if the dialog is no longer showing or the activity is
                // finishing. If the check or the dismissal throws, dismiss is tried once more and
                // the exception is logged.
                if (isShowing && !activity.isFinishing)
                    dismiss()
            } catch (e: Exception) {
                dismiss()
                Timber.e(e)
            }
        }, 300)
    }
}
