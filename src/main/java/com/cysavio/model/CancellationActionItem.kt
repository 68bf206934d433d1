/*
 * A cancellation action in which only action_type is required; the other fields may be null.
 */
package com.cysavio.model

data class CancellationActionItem(
    val action_type: Int,
    val applicable_order_status: List<Int>? = null,
    val cancellation_fee: Int?,
    val comparator: Int?,
    val currency: String?,
    val message: String?,
    val duration: Int?,
)
