// Stands in for the pick listener of the search-dialog library (not served here; see SearchableDialog).
package com.ajithvgiri.searchdialog

interface OnSearchItemSelected {
    fun onClick(position: Int, item: SearchListItem)
}
