/*
 * Holds one vendor's price for a cross-county pick-up and drop-off, copied from a Gson JsonObject
 * whose snake_case keys map to the fields.
 */
package com.cysavio.model

import com.google.gson.JsonObject

class CrossCountyPickUpDropOffPrice(data: JsonObject) {
    var id: String? = null
    var vendorId: Int = 0
    var vendorName: String? = null
    var cost: Int = 0
    var vatAmount: Int = 0
    var currency: String? = null

    /**
     * A key is read only if it is present, so absent keys keep the 0 or null defaults. A present
     * key holding JSON null or an unparsable value makes asString or asInt throw out of the
     * constructor.
     */
    init {
        if (data.has("id")) {
            id = data.get("id").asString
        }
        if (data.has("vendor_id")) {
            vendorId = data.get("vendor_id").asInt
        }
        if (data.has("vendor_name")) {
            vendorName = data.get("vendor_name").asString
        }
        if (data.has("cost")) {
            cost = data.get("cost").asInt
        }
        if (data.has("vat_amount")) {
            vatAmount = data.get("vat_amount").asInt
        }
        if (data.has("currency")) {
            currency = data.get("currency").asString
        }

    }

}
