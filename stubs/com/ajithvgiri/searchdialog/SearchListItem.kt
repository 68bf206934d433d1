// Stands in for an entry of the search-dialog library (not served here; see SearchableDialog).
package com.ajithvgiri.searchdialog

class SearchListItem(val id: Int, val title: String) {
    override fun toString() = title
}
