/*
 * Holds one coupon's ids, balance, type, end date, name, discount cap and redemption count.
 */
package com.cysavio.model

data class Message (

    var copId: Int,

    var couponBalance: Double,

    var couponCodeType: Int,

    var couponEndDate: String,

    var couponName: String,

    var individualId: Int,

    var maxDiscountAmount: Int,

    var redemptionCount: Int
)
