/*
 * Collects the inputs for a price or order request as mutable properties that callers fill in one
 * by one before use. Numeric fields start at zero and flags at false, while most others start
 * null. The e-commerce payload is the one private field. setEcommerce converts an org.json
 * JSONObject into a Gson JsonObject by serializing it to text and parsing it back, and
 * getEcommerce returns that converted object.
 */
package com.cysavio.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.Date

class PriceRequestItem {
    var type: String? = null
    var from: String? = null
    var to: String? = null
    var amount: Double = 0.toDouble()
    var fromName: String? = null
    var toName: String? = null
    var riderPhone: String? = null
    var riderDistance: Double = 0.toDouble()
    var name: String? = null
    var dateTime: Date? = null
    var phone: String? = null
    var email: String? = null
    var recepientPhone: String? = null
    var recepientName: String? = null
    var insurance: String? = null
    var path: JSONObject? = null
    var description: String? = null
    var insuranceId: String? = null
    var scheduleTime: Date? = null
    var clientType: String? = null
    var payMethodId: Int = 0
    var copId: Int = 0
    var freightOrderDetails: JSONObject? = null
    var countryCode: String? = null
    var carrierType: Int? = null
    var dropOffRegion: String? = null
    var isInsuranceStatus = false
    var isNoChargeStatus = false
    var editOrderNumber: String? = null
    var groupId: Int? = null
    var customLocPickup: String? = null
    var customLocDestination: String? = null
    var isCustomLocPickupStatus = false
    var isCustomLocDestinationStatus = false
    var orderTypeTag: String? = null
    var isEditOrder: Boolean = false
    private var eCommerce: JsonObject?= null
    var isLaundryStatus= false
    var isReRequest = false
    var reRequestOrderNo: String? = null
    var isPromotionStatus = false
    var isDestinationPaidStatus = false
    var vendorType: Int = 0


    fun getEcommerce(): JsonObject? {
        return eCommerce
    }

    /**
     * Passing null stores an empty JsonObject, so getEcommerce returns null only before the first
     * set call.
     */
    fun setEcommerce(`object`: JSONObject?) {
        eCommerce = if (`object` == null) JsonObject() else Gson().fromJson(`object`.toString(), JsonObject::class.java)
    }
}
