/*
 * A Gson model for one cancellation reason, which maps snake_case JSON keys to Kotlin names and
 * carries its list of actions.
 */
package com.cysavio.model

import com.google.gson.annotations.SerializedName

data class CancellationReasonsItem(
    @SerializedName("cancellation_reason")
    val reason: String,
    @SerializedName("cancellation_reason_id")
    val reasonId: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("actions")
    val cancellationAction: ArrayList<CancellationActionItem>
)
