/*
 * An immutable pair of industry id and name, both required.
 */
package com.cysavio.model

data class BusinessIndustryModel(
    val industryId: Int,
    val name: String
) {
}
