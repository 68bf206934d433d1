/*
 * Immutable value holding one cancel reason with its id, time and status.
 */
package com.cysavio.model

data class ReasonsItemItem(
    val cancelReason: String,
    val cancelReasonId: Int,
    val dateTime: String,
    val status: Int
)
