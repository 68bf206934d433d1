/*
 * Parcelable record of a reallocation notice, holding text fields and a nested ReallocationAction;
 * every property is nullable and defaults to null.
 */
package com.cysavio.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReallocationModel(
    var pushDescription: String? = null,
    var pickupName: String? = null,
    var destinationName: String? = null,
    var orderNo: String? = null,
    var scheduleTime: String? = null,
    var actionData: ReallocationAction? = null
) : Parcelable
