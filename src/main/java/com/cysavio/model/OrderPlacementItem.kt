/*
 * Collects the inputs for placing an order as mutable properties with no behavior of its own;
 * other code fills them in and reads them back. Every property starts as null, zero or false
 * except freight, which starts as true.
 */
package com.cysavio.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.ArrayList
import java.util.Date

class OrderPlacementItem {
    var copId: String? = null
    var pricingUuid: String? = null
    var amount: Double = 0.0
    var amountReturn: Double = 0.0
    var commerce: JsonObject? = null
    var paymentMethod: Int? = null
    var paymentMode: Int = 0
    var groupId: Int = 0
    var customerToken: String? = null
    var cardToken: String? = null
    var type: String? = null

    /**
     * The schedule dates are nullable and stay independent of isScheduleStatus; nothing here keeps
     * them in step.
     */
    var isScheduleStatus: Boolean = false
    var scheduleStartTime: Date? = null
    var scheduleEndTime: Date? = null
    var scheduleTime: Date? = null

    /**
     * Insurance amount and id stay 0.0 and 0 until set, whatever the status flag says.
     */
    var isInsuranceStatus: Boolean = false
    var insuranceAmount: Double = 0.0
    var insuranceId: Int = 0

    var isNoChargeStatus: Boolean = false
    var isNoteStatus: Boolean = false
    var packageDetails: JsonObject? = null
    var packageImage: String? = null
    var packageImageType: String? = null

    /**
     * Each custom location string pairs with its own status flag, and the two are set separately.
     */
    var isCustomLocPickupStatus: Boolean = false
    var customLocPickup: String? = null
    var isCustomLocDestinationStatus: Boolean = false
    var customLocDestination: String? = null

    var platform: String? = null
    var userId: String? = null
    var userEmail: String? = null
    var userPhone: String? = null
    var isDestinationPaidStatus: Boolean = false
    var tierName: String? = null
    var tierTag: String? = null
    /**
     * This property is separate from pricingUuid above; setting one leaves the other unchanged.
     */
    var pricingUUID: String? = null
    var note: String? = null
    var riderPhone: String? = null
    var vendorType: Int = 0
    var riderDetails: JsonObject? = null

    var coupon: String? = null
    var promoCodeDetails: JsonObject? = null

    var isReturn: Boolean = false
    var orderNumber: String? = null
    var deliveryPoints = 0
    var carrierType: Int = 0
    var isCashStatus: Boolean = false
    var closeRiderId = 0

    var isEditOrder: Boolean = false
    var wayPointNotes: ArrayList<String>? = null

    var testSpecifications: String? = null
    var lastDigit: String? = null

    var interCountyOrderDeatils: JsonObject? = null
    /**
     * Freight reads true unless a caller sets it to false.
     */
    var freight: Boolean = true
    var waypointInstructions: JsonArray? = null
}
