/*
 * Builds an order-history record from one Gson JsonObject, setting the fields one by one in the
 * constructor. Child orders, freight status and parent order number are read only when their keys
 * exist. Pickup and destination names come from the first two path entries. A driver is attached
 * only for some confirm and delivery statuses. A JSONException or IllegalStateException is printed
 * and swallowed, so any field after the failing step keeps its default.
 */
package com.cysavio.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.cysavio.utilities.getAfterCheck
import org.json.JSONException

class OrderHistoryItem(order: JsonObject) {
    var orderNumber: String? = null
    var time: String? = null
    var cost: Int = 0
    var pricing: JsonObject? = null
    var currency: String? = null
    var confirmStatus: Int = 0
    var pathData: JsonArray? = null
    var orderDetails: JsonObject? = null
    var destinationName: String? = null
    var pickupName: String? = null
    var vendorType: Int = 0
    var deliveryStatus: Int = 0
    var polyline: String? = null
    var driver: DriverItem? = null
    var deliveryDocs: JsonArray? = null
    var freightStatus: String? =null
    var parentOrderNumber: String? =null
    var childOrders: JsonArray? =null

    init {
        try {
            if (order.has("child_orders"))
                childOrders = order.get("child_orders").getAsJsonArray()

            if (order.has("freight_status"))
                freightStatus = order.get("freight_status").getAsString()

            if (order.has("parent_order_no"))
                parentOrderNumber = order.get("parent_order_no").getAsString()

            orderNumber = order.getAfterCheck("order_no")?.asString
            // Unlike most reads here, cost and confirm status are forced with !!, so a null lookup
            // result does not leave a default.
            cost = order.getAfterCheck("order_cost")?.asInt!!
            time = order.getAfterCheck("order_date")?.asString
            pricing = order.getAsJsonObject("pricing")
            currency = order.getAfterCheck("order_currency")?.asString
            confirmStatus = order.getAfterCheck("confirm_status")!!.asInt
            pathData = order.getAfterCheck("path")?.asJsonArray
            orderDetails = order.getAsJsonObject("order_details")
            // The path needs at least two entries: index 0 gives the pickup name and index 1 the
            // destination name.
            val path = order.getAsJsonArray("path")
            pickupName = path[0].asJsonObject.getAfterCheck("name")?.asString
            destinationName =
                path[1].asJsonObject.getAfterCheck("name")?.asString
            vendorType = order.getAsJsonObject("rider")!!.getAfterCheck("vendor_type")!!.asInt
            deliveryStatus =
                order.getAsJsonObject("order_details")!!.getAfterCheck("delivery_status")!!.asInt

            // Only the first element of the polyline array is kept, read as a string.
            polyline = order.getAsJsonObject("order_details")!!.get("polyline").asJsonArray[0].asString


            // For example, confirm status 0 with delivery status 2 attaches a driver, while
            // delivery status 4 with confirm status 0 leaves driver null.
            if (confirmStatus == 1 || deliveryStatus == 1 || deliveryStatus == 2 || deliveryStatus == 3) {
                this.driver = DriverItem(order.getAsJsonObject("rider")!!, 0)
            }


            // Delivery images are copied only when the lookup gives a value that is not JSON null.
            if (order.getAfterCheck("rider_deliver_img") != null && order.getAfterCheck("rider_deliver_img")!!.isJsonNull.not()) {
                deliveryDocs = order.get("rider_deliver_img").asJsonArray
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
