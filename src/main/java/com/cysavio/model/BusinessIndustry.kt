/*
 * Reads the industry id and name from JSON when built; a null lookup leaves that field null.
 */
package com.cysavio.model

import com.google.gson.JsonObject
import com.cysavio.utilities.getAfterCheck

class BusinessIndustry(val data: JsonObject) {
    var industryId: Int? = null
    var name: String? = null

    init {
        industryId = getAfterCheck(data, "industry_id")?.asInt
        name = getAfterCheck(data, "name")?.asString
    }
}
