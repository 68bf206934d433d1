/*
 * Reads an optional currency string and integer value from a JSON object; each field stays null
 * when its key is absent.
 */
package com.cysavio.model

import com.google.gson.JsonObject

class CostPerKg(data: JsonObject) {
    var currency: String? = null
    var value: Int? = null

    init {
        if (data.has("currency")) {
            currency = data["currency"].asString
        }

        if (data.has("value")) {
            value = data["value"].asInt
        }
    }
}
