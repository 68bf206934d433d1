/*
 * Flattens a Gson JSON object describing a child order into nullable mutable fields, which the
 * init block fills once at construction. The block reads order_details first, then top-level keys,
 * then freight_order_details and path. Where two sources carry the same value, the later one
 * replaces the earlier. The Context is kept only to resolve the freight order type label from
 * string resources.
 */
package com.cysavio.model

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import org.json.JSONException

/**
 * Being a data class, equals, hashCode and copy use only childOrder and context, not the fields
 * that init fills.
 */
data class ChildOrderItem(
    val childOrder: JsonObject,
    val context: Context
) {
    var orderNumber: String? = null
    /**
     * Stays 0 when neither confirm_status nor delivery_status is present at the top level.
     */
    var confirmStatus: Int = 0
    var riderName: String? = null
    var riderContacts: String? = null
    var vendorType: Int? = null
    var riderId: Int? = null
    var riderImage: String? = null
    var truckPlate: String? = null
    var parentOrderNumber: String? = null
    var path: JsonArray? = null
    var freightStatus: String? = null
    var orderType: String? = null
    var containerDestination: String? = null
    var containerSize: String? = null
    var containerNumber: String? = null
    var consignee: String? = null
    var pickUp: String? = null
    var dropOff: String? = null
    /**
     * Filled only from order_details.delivery_status; a top-level delivery_status goes to
     * confirmStatus instead.
     */
    var deliveryStatus: Int = 0
    var polyline: String? = null

    init {
        try {
            if (childOrder.has("order_details")) {
                val orderDetails = childOrder.get("order_details")
                // Container fields here come from a single object, while freight_order_details
                // later supplies them from the first entry of an array.
                if (orderDetails.asJsonObject.has("container_details")) {
                    val containerDetails = orderDetails.asJsonObject.get("container_details")
                    containerSize = containerDetails.asJsonObject.get("container_size_feet")
                        .asString
                    containerNumber = containerDetails.asJsonObject.get("container_number")
                        .asString
                    consignee = containerDetails.asJsonObject.get("consignee")
                        .asString
                    val containerDestinationObject =
                        containerDetails.asJsonObject.get("container_destination")
                    containerDestination = containerDestinationObject.asJsonObject.get("name")
                        .asString
                }
                if (orderDetails.asJsonObject.has("polyline")) {
                    // Only the first element of the polyline array is kept.
                    polyline = orderDetails.asJsonObject.get("polyline").asJsonArray[0].asString
                }
                if (orderDetails.asJsonObject.has("delivery_status")) {
                    deliveryStatus = orderDetails.asJsonObject.get("delivery_status").asInt
                }
                if (orderDetails.asJsonObject.has("freight_status")) {
                    freightStatus = orderDetails.asJsonObject.get("freight_status").asString
                }
                if (orderDetails.asJsonObject.has("product_category_id")) {
                    orderType = processFreightOrderType(
                        orderDetails.asJsonObject.get("product_category_id").asInt
                    )
                }
            }
            // A top-level polyline string replaces any value taken from order_details.
            if (childOrder.has("polyline")) {
                polyline = childOrder["polyline"].asString
            }
            if (childOrder.has("rider")) {
                val rider = childOrder.get("rider")
                // Once rider is present, each of these six keys is required, because
                // JsonObject.get returns null for a missing key.
                riderContacts = rider.asJsonObject.get("rider_phone").asString
                riderImage = rider.asJsonObject.get("rider_photo").asString
                riderName = rider.asJsonObject.get("rider_name").asString
                truckPlate = rider.asJsonObject.get("number_plate").asString
                riderId = rider.asJsonObject.get("rider_id").asInt
                vendorType = rider.asJsonObject.get("vendor_id").asInt
            }
            // A top-level rider_id replaces the one read from the rider object.
            if (childOrder.has("rider_id")) {
                riderId = childOrder["rider_id"].asInt
            }
            if (childOrder.has("confirm_status")) {
                confirmStatus = childOrder["confirm_status"].asInt
            }
            if (childOrder.has("order_no")) {
                orderNumber = childOrder["order_no"].asString
            }
            if (childOrder.has("parent_order_no")) {
                parentOrderNumber = childOrder["parent_order_no"].asString
            }
            // A top-level delivery status is stored as the confirm status
            if (childOrder.has("delivery_status")) {
                // Runs after confirm_status, so with confirm_status 1 and delivery_status 3 the
                // field ends as 3.
                confirmStatus = childOrder["delivery_status"].asInt
            }
            if (childOrder.has("freight_order_details")) {
                val freightOrderDetails = childOrder.get("freight_order_details").asJsonObject
                // Only the first container in containers.container_details is used, and its values
                // replace any taken from order_details.
                val containerDetails = freightOrderDetails["containers"].asJsonObject
                    .get("container_details").asJsonArray[0]
                freightStatus = freightOrderDetails["freight_status"].asString
                orderType = processFreightOrderType(
                    freightOrderDetails["product_category_id"].asInt
                )
                containerSize = containerDetails.asJsonObject.get("container_size_feet")
                    .asString
                containerNumber = containerDetails.asJsonObject.get("container_number")
                    .asString
                consignee = containerDetails.asJsonObject.get("consignee")
                    .asString
                val containerDestinationObject =
                    containerDetails.asJsonObject.get("container_destination")
                containerDestination = containerDestinationObject.asJsonObject.get("name")
                    .asString
            }
            // path must hold at least two objects with a name: index 0 becomes the pick-up and
            // index 1 the drop-off, and any further entries stay only in path.
            if (childOrder.has("path")) {
                path = childOrder.get("path").asJsonArray
                pickUp = childOrder["path"].asJsonArray[0].asJsonObject
                    .get("name").asString
                dropOff = childOrder["path"].asJsonArray[1].asJsonObject
                    .get("name").asString
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a product category id to a display label: 1 yields the freight container string, and
     * any other id, such as 2, yields a single space rather than null.
     */
    private fun processFreightOrderType(product: Int): String {
        return when (product) {
            1 -> context.resources.getString(R.string.text_freight_container)
            else -> " "
        }
    }
}
