/*
 * Dismisses the failure dialog it was given when clicked; showFailDialog attaches it to that
 * dialog's close icon.
 */
package com.cysavio.view.fragments

import android.app.Dialog
import android.view.View

internal class FailDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
