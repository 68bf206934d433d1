// Stands in for the search-dialog library (published only outside the registries reached here): a plain
// AlertDialog list of the items under the title; a tap tells the listener which item was picked.
package com.ajithvgiri.searchdialog

import android.app.Activity
import android.app.AlertDialog

class SearchableDialog(
    private val activity: Activity,
    private val items: ArrayList<SearchListItem>,
    private val title: String
) {
    private var listener: OnSearchItemSelected? = null
    private var dialog: AlertDialog? = null

    fun setOnItemSelected(listener: OnSearchItemSelected) {
        this.listener = listener
    }

    fun show() {
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(items.map { it.title }.toTypedArray()) { _, which -> listener?.onClick(which, items[which]) }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
