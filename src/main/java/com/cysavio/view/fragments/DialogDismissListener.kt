/*
 * Closes the given dialog whenever a view it is attached to is clicked.
 */
package com.cysavio.view.fragments

import android.app.Dialog
import android.view.View

class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
