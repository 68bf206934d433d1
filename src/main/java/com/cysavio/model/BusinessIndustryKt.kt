/*
 * Turns an industry into a search list item; this throws if the id or the name is null.
 */
@file:JvmName("BusinessIndustryKt")

package com.cysavio.model

import com.ajithvgiri.searchdialog.SearchListItem

fun BusinessIndustry.toSearchListItem(): SearchListItem {
    return SearchListItem(this.industryId!!, this.name!!)
}
