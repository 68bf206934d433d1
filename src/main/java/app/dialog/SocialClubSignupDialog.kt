/*
 * Shows a fixed, non-cancellable confirmation of social club signup, and its close icon dismisses
 * it.
 */
package app.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.Utils

class SocialClubSignupDialog(
    activity: Activity
) : AppCompatDialog(activity) {

    private fun setUpCloseButton(){
        findViewById<ImageView>(R.id.XRES_IMG_CLOSE)!!.setOnClickListener {
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.dialog_signedup_socialclub)
        // Sized to its content in both directions, unlike the full-width rescheduling and status
        // dialogs.
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //prevent dialog from being closed when touched outside
        this.setCancelable(false)
        Utils.setUpDialogStatusBar(this)
        // Must follow setContentView, since the close icon is looked up in the inflated layout.
        setUpCloseButton()
    }
}
