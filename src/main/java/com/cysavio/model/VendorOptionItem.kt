/*
 * Builds one vendor pricing option from a JSON object and keeps it as a serializable record with
 * mutable fields. Every field is filled in the init block, in one try block, so a missing required
 * key stops parsing at that point: fields read before it keep their parsed values, and the rest
 * keep their defaults. The ETA is derived by getETaTime from the customer ETA, with a fallback
 * relative to now. Selection state starts false and changes only through isSelected() and
 * setSelected().
 */
package com.cysavio.model

import com.google.gson.JsonObject
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.Utils
import java.io.Serializable
import java.util.Calendar
import java.util.Date

class VendorOptionItem(vendorOption: JsonObject) : Serializable {
    var orderNumber: String? = null
    var pricingUuid: String? = null
    var tierName: String? = null
    var cost: Int = 0
    var discountAmount: Int = 0
    var vendorName: String? = null
    var tierDescription: String? = null
    var isBestOption: Boolean = false
    var vendorId: Int = 0
    var tierSubtitle: String? = null
    var returnCost: Int = 0
    var tierTag: String? = null
    var isStatus: Boolean = false
    private var isSelected: Boolean = false
    var fixedCost: Boolean = false
    var currency: String? = null
    var carrierType: Int = 0
    var numberOfVehicles: Int = 0
    var displayId: Int = 0
    var eta: Date? = null
    var hasFlatbed: Boolean = false
    var hasRefrigerated: Boolean = false
    var available = true
    /**
     * Holds the raw JSON text of the inter_county_info object, not a parsed structure.
     */
    var interCountyInfo: String? = null
    var priceType: String? = null
    var delayMessage: String? = null
    var delayStatus = false
    var sheduleTime: String? = null

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    /**
     * Required keys are read with get(...) and no has() check. Gson returns null for an absent
     * key, so the accessor call throws and the catch below ends parsing.
     */
    init {
        try {
            if (vendorOption.has("price_type"))
                this.priceType = vendorOption.get("price_type").asString
            // Only one of orderNumber and pricingUuid is set: id is read only when order_no is
            // absent.
            if (vendorOption.has("order_no"))
                orderNumber = vendorOption.get("order_no").asString
            else
                this.pricingUuid = vendorOption.get("id").asString
            tierName = vendorOption.get("tier_name").asString
            cost = vendorOption.get("cost").asInt
            // The camelCase key wins when both spellings are present.
            discountAmount = if (vendorOption.has("discountAmount"))
                vendorOption.get("discountAmount").asInt
            else
                vendorOption.get("discount_amount").asInt
            vendorName = vendorOption.get("vendor_name").asString
            tierDescription = vendorOption.get("tier_description").asString
            isBestOption = vendorOption.get("best_option").asBoolean
            vendorId = vendorOption.get("vendor_id").asInt
            tierSubtitle = vendorOption.get("tier_sub_title").asString
            returnCost = vendorOption.get("return_cost").asInt
            tierTag = vendorOption.get("tier_tag").asString
            isStatus = vendorOption.get("status").asBoolean
            fixedCost = vendorOption.get("fixed_cost").asBoolean
            // A fresh random value on each construction, so two items built from the same JSON get
            // different display ids.
            displayId = Utils.generateRandomInteger()
            // This runs before available_options is read, so a missing customer_eta also leaves
            // the flags, availability, schedule time and inter-county info at their defaults.
            eta = getETaTime(vendorOption)
            if (vendorOption.has("available_options")) {
                val availableOptions = vendorOption.getAsJsonObject("available_options")
                if (availableOptions.has("flatbed")) {
                    this.hasFlatbed = availableOptions.get("flatbed").asBoolean
                }
                // Only flatbed is guarded, so refrigerated must be present whenever
                // available_options is, or parsing stops here.
                hasRefrigerated = availableOptions.get("refrigerated").asBoolean
            }
            // An absent key leaves available at its default of true.
            if (vendorOption.has("available"))
                available = vendorOption.get("available").asBoolean

            sheduleTime = if (vendorOption.has("current_time"))
                vendorOption.get("current_time").asString
            else
                null

            interCountyInfo = if (vendorOption.has("inter_county_info"))
                vendorOption.getAsJsonObject("inter_county_info").toString()
            else
                null

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps customer_eta only if it parses and is not in the past. Otherwise it returns now plus
     * eta seconds, or now plus 900 seconds when eta is absent. For example, a past customer_eta
     * with eta 600 gives ten minutes from now.
     */
    private fun getETaTime(vendorOption: JsonObject): Date? {
        var date: Date? = DateTimeUtils.stringToDate(vendorOption.get("customer_eta").asString)
        val eta = if (vendorOption.has("eta")) vendorOption.get("eta").asInt else null
        if (date == null || date.before(Date())) {
            val calendar = Calendar.getInstance()
            if (eta != null) {
                calendar.add(Calendar.SECOND, eta)
            } else {
                //add 15 minutes
                calendar.add(Calendar.SECOND, 15 * 60)
            }
            date = calendar.time
        }
        return date
    }
}
