/*
 * Parcelable holder of optional duration, fee and message values, all defaulting to null.
 */
package com.cysavio.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReallocationAction(
    var duration: Double? = null,
    var fee: Double? = null,
    var message: String? = null
) : Parcelable
