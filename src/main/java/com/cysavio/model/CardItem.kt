/*
 * Reads a payment card's number and its default flag from a Gson JsonObject.
 */
package com.cysavio.model

import com.google.gson.JsonObject
import org.json.JSONException

class CardItem(card: JsonObject) {

    var cardNumber: String? = null
    var isSelected = false

    init {
        try {
            cardNumber = card["pay_method_details"].asString
            // True only when "default" is exactly 1; for example, 0 or 2 gives false.
            isSelected = card["default"].asInt == 1
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
