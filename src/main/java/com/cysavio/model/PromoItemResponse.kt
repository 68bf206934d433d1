/*
 * Pairs a promotion's name with its balance; both are non-null and mutable.
 */
package com.cysavio.model

data class PromoItemResponse(
    var promoName: String,
    var promoBalance: Int
) {

}
