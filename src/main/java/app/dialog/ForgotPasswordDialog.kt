/*
 * Shows a full-screen password-recovery dialog with a back button and a choice between personal
 * and business accounts. Picking either account type reveals the email field and its prompt,
 * checks only the chosen button, and saves the matching default account type. Listeners are
 * attached in onCreate after the layout is set, because the synthetic views only resolve once it
 * exists.
 */
package app.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import kotlinx.android.synthetic.main.forgot_password_dialog.*

class ForgotPasswordDialog(activity: Activity) : AppCompatDialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.forgot_password_dialog)
        // Both dimensions match the parent, so the dialog covers the whole screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        Utils.setUpDialogStatusBar(this)

        setUpListeners()

    }


    private fun setUpListeners(){
        forgot_password_back_imageview.setOnClickListener {
            dismiss()
        }


        rbBusinessAccount.setOnClickListener {
            updateAccountType(false)
        }

        rbPersonalAccount.setOnClickListener {
            updateAccountType(true)
        }

    }

    // Both radio buttons are set explicitly, so exactly one ends up checked whichever is tapped.
    // For example, tapping rbBusinessAccount passes false, unchecks the personal button, checks
    // business and saves 1.
    private fun updateAccountType(isPersonalAccount:Boolean){
        // These are shown on every selection, so once a type is picked the email input stays
        // visible.
        Utils.showView(tiEmailAddress)
        Utils.showView(tvEnterEmail)
        // Stored account type: 0 for personal, 1 for business
        when (isPersonalAccount) {
            true -> {
                rbPersonalAccount.isChecked = true
                rbBusinessAccount.isChecked = false
                StorageUtils.saveDefaultAccountType(0)
            }
            else -> {
                rbPersonalAccount.isChecked = false
                rbBusinessAccount.isChecked = true
                StorageUtils.saveDefaultAccountType(1)
            }
        }
    }

}
