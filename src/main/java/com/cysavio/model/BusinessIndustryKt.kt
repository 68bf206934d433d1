@file:JvmName("BusinessIndustryKt")

package com.cysavio.model

import f.a.a.e_2

fun BusinessIndustry.toSearchListItem(): e_2 {
    // Throws NullPointerException if either industryId or name is null.
    return e_2(this.industryId!!, this.name!!)
}
