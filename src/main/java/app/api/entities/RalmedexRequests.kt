/*
 * Builds the JSON bodies for the app's backend calls and passes each one to ApiService, returning
 * the resulting Flowable without subscribing to it. Many methods read the stored user and the
 * stored default account from StorageUtils at call time, so a body reflects whatever storage holds
 * at that moment. Methods that throw ApiException on a missing user do so synchronously, before
 * any Flowable exists, so callers see a thrown exception rather than an onError signal. Price
 * requests, order confirmations, ratings and profile updates wrap their fields under a single
 * "values" key, getRiderDetails uses "params", and the other bodies are flat objects.
 */
package app.api.entities

import timber.log.Timber
import android.app.Activity
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cysavio.model.CardItem
import com.cysavio.model.LocationItem
import com.cysavio.model.OrderPlacementItem
import com.cysavio.model.PriceRequestItem
import com.cysavio.model.UserItem
import com.cysavio.utilities.ApiException
import com.cysavio.utilities.DateTimeUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import app.api.ApiConstants
import io.reactivex.Flowable
import java.util.ArrayList
import java.util.Date

/**
 * Holds no state besides the ApiService, and every other input comes from parameters or
 * StorageUtils, so switching the stored account changes the next body without recreating this
 * object. forgotPassword adds a key to a JsonObject the caller owns; chargeCard, updateCop,
 * submitPaymentInfo and putCopDetails post the caller's object without adding anything.
 */
class RalmedexRequests(private val apiService: ApiService) {



    /**
     * Wraps the single id in a one-element array so the body has the same shape as
     * getLastPartnerPositions; riderId 7 gives {"rider_id":[7]}.
     */
    fun getLastPartnerPositionForRider(riderId: Int): Flowable<JsonObject>{

        val riderIds = JsonArray()
        riderIds.add(riderId)

        val jsonObject = JsonObject()
        jsonObject.add("rider_id", riderIds)

        return apiService.postJsonObject("https://auth.courier.example/v1/last_partner_position", jsonObject)

    }

    /**
     * Same endpoint and body shape as getLastPartnerPositionForRider, with the ids added in array
     * order; an empty array still posts {"rider_id":[]}, and duplicate ids are sent as given.
     */
    fun getLastPartnerPositions(riderIdList : Array<Int>): Flowable<JsonObject>{

        val riderIds = JsonArray()

        for( riderId in riderIdList ){
            riderIds.add(riderId)
        }

        val jsonObject = JsonObject()
        jsonObject.add("rider_id", riderIds)

        return apiService.postJsonObject("https://auth.courier.example/v1/last_partner_position", jsonObject)

    }

    /**
     * Throws ApiException before any request when no user is stored. user_id is sent as a number
     * because userId is parsed with toInt, so an id such as "u12" throws NumberFormatException
     * here, while a null userId is sent as JSON null. entity_id is a fixed value sent on every
     * call.
     */
    fun getPaymentMethods(): Flowable<JsonObject>{

        val storageUtils = StorageUtils

        val user: UserItem = storageUtils.getUser()
                ?: throw ApiException("User is null")

        val jsonObject = JsonObject()
        jsonObject.addProperty("entity_id", 3)
        jsonObject.addProperty("user_id", user.userId?.toInt())
        jsonObject.addProperty("country_code", user.countryCode)

        return apiService.postJsonObject("https://auth.courier.example/payment-gateway/payment_methods", jsonObject)
    }

    /**
     * The URL is built by ApiConstants from the id, and no body is sent.
     */
    fun fetchCopDetails(copId: String): Flowable<JsonObject>{
        return apiService.getJsonObject(ApiConstants.socialMediaApprovalUrl(copId))
    }

    /**
     * The id sent depends on the stored default account: 0 sends the user's userId as user_id, and
     * 1 sends copId as cop_id. Any other value leaves the body empty, and the request is still
     * posted.
     */
    fun getCurrencies(): Flowable<JsonObject>{

        val user = StorageUtils.getUser() ?: throw ApiException("User object is null")

        val jsonObject = JsonObject()

        if (StorageUtils.getDefaultAccount() == 0) {
            jsonObject.addProperty("user_id", user.userId)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            jsonObject.addProperty("cop_id", user.copId)
        }

        return apiService.postJsonObject("https://auth.courier.example/v1/get_currencies", jsonObject)
    }

    /**
     * Identifies the account by email plus Facebook id instead of a password. It posts to the same
     * sign-in endpoint as signInWithPassword and differs from it only in the second key.
     */
    fun signInWithFacebook(user: UserItem): Flowable<JsonObject>{

        val requestParams = JsonObject()
        requestParams.addProperty("email", user.emailAddress)
        requestParams.addProperty("facebook_id", user.facebookId)

        return apiService.postJsonObject("https://auth.courier.example/v1/sign_in", requestParams)

    }

    /**
     * The refresh token is read from StorageUtils when this runs, so the body carries whatever
     * token is stored at that moment. The URL comes from ApiConstants.TOKEN_URL.
     */
    fun refreshToken(): Flowable<JsonObject>{

        val requestParams = JsonObject()
        requestParams.addProperty("refresh_token", StorageUtils.getRefreshToken())

        return apiService.postJsonObject(ApiConstants.TOKEN_URL, requestParams)

    }

    /**
     * Only the email is taken from the UserItem, and the password is sent as given.
     */
    fun signInWithPassword(user: UserItem, password: String): Flowable<JsonObject>{

        val requestParams = JsonObject()
        requestParams.addProperty("email", user.emailAddress)
        requestParams.addProperty("password", password)

        return apiService.postJsonObject("https://auth.courier.example/v1/sign_in", requestParams)

    }

    /**
     * Copies the price request into a flat object under "values". dateTime is required: the !!
     * throws NullPointerException when it is null, before anything is posted, while scheduleTime
     * is optional. Compared with requestPriceWithOrderTags, this variant also sends
     * freight_order_details and vendor_type but never order_type_tag or drop_off_region. The two
     * currencies come from the stored user and become JSON null when no user is stored.
     */
    fun requestPriceDetailed(priceRequest: PriceRequestItem): Flowable<JsonObject>{

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()
        val user = StorageUtils.getUser()

        // Because of the safe call, a null path is sent as JSON null rather than as the text null.
        requestParams.addProperty("path", priceRequest.path?.toString())
        requestParams.addProperty("name", priceRequest.name)
        requestParams.addProperty("email", priceRequest.email)
        requestParams.addProperty("phone", priceRequest.phone)
        requestParams.addProperty("type", priceRequest.type)
        requestParams.addProperty("rider_phone", priceRequest.riderPhone)
        requestParams.addProperty("rider_dist", priceRequest.riderDistance)
        requestParams.addProperty("insurance_status", priceRequest.isInsuranceStatus)
        requestParams.addProperty("insurance_id", priceRequest.insuranceId)
        requestParams.addProperty("is_re_request", priceRequest.isReRequest)
        requestParams.addProperty("re_request_order_no", priceRequest.reRequestOrderNo)
        requestParams.addProperty("date_time", DateTimeUtils.convertDateToApiStringFormat(priceRequest.dateTime!!))
        requestParams.addProperty("client_type", priceRequest.clientType)
        requestParams.addProperty("carrier_type", priceRequest.carrierType)
        requestParams.addProperty("group_id", priceRequest.groupId)
        requestParams.addProperty("insurance", priceRequest.insurance)
        requestParams.addProperty("cop_id", priceRequest.copId)
        requestParams.addProperty("promotion_status", priceRequest.isPromotionStatus)
        requestParams.addProperty("no_charge_status", priceRequest.isNoChargeStatus)
        requestParams.addProperty("destination_paid_status", priceRequest.isDestinationPaidStatus)
        // add takes a JsonElement, so the e-commerce data is nested as an object or array instead
        // of being turned into a string.
        requestParams.add("ecommerce_growth_hack", priceRequest.getEcommerce())
        // The string form of freightOrderDetails is parsed back into a JSON element so it is sent
        // nested rather than as a quoted string. When freightOrderDetails is null, the template
        // yields the text null, which parses to JSON null.
        requestParams.add("freight_order_details", JsonParser().parse("${priceRequest.freightOrderDetails}"))
        requestParams.addProperty("is_edit", priceRequest.isEditOrder)
        requestParams.addProperty("order_no", priceRequest.editOrderNumber)
        requestParams.addProperty("country_code", priceRequest.countryCode)
        requestParams.addProperty("default_currency", user?.defaultCurrency)
        requestParams.addProperty("preferred_currency", user?.preferredCurrency)
        requestParams.addProperty("vendor_type", priceRequest.vendorType)

        // Only scheduled requests carry schedule_time. For an immediate request the key is absent
        // rather than null.
        if (priceRequest.scheduleTime != null) {
            requestParams.addProperty("schedule_time", DateTimeUtils.convertDateToApiStringFormat(priceRequest.scheduleTime!!))
        }

        // Everything above ends up under one key, giving {"values":{"path":...,"date_time":...}}.
        parentRequestParams.add("values", requestParams)

        return apiService.postJsonObject("https://auth.courier.example/adonis/orders/price_request", parentRequestParams)
    }

    /**
     * Builds the same fields as requestPriceDetailed apart from freight_order_details and
     * vendor_type, then adds order tags based on two flags read from StorageUtils at call time.
     * The same !! precondition on dateTime applies, so a null dateTime throws before any request.
     */
    fun requestPriceWithOrderTags(priceRequest: PriceRequestItem): Flowable<JsonObject>{


        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()
        val storageUtils = StorageUtils
        val user = storageUtils.getUser()

        requestParams.addProperty("path", priceRequest.path?.toString())
        requestParams.addProperty("name", priceRequest.name)
        requestParams.addProperty("email", priceRequest.email)
        requestParams.addProperty("phone", priceRequest.phone)
        requestParams.addProperty("type", priceRequest.type)
        requestParams.addProperty("rider_phone", priceRequest.riderPhone)
        requestParams.addProperty("rider_dist", priceRequest.riderDistance)
        requestParams.addProperty("insurance_status", priceRequest.isInsuranceStatus)
        requestParams.addProperty("insurance_id", priceRequest.insuranceId)
        requestParams.addProperty("is_re_request", priceRequest.isReRequest)
        requestParams.addProperty("re_request_order_no", priceRequest.reRequestOrderNo)
        requestParams.addProperty("date_time", DateTimeUtils.convertDateToApiStringFormat(priceRequest.dateTime!!))
        requestParams.addProperty("client_type", priceRequest.clientType)
        requestParams.addProperty("carrier_type", priceRequest.carrierType)
        requestParams.addProperty("group_id", priceRequest.groupId)
        requestParams.addProperty("insurance", priceRequest.insurance)
        requestParams.addProperty("cop_id", priceRequest.copId)
        requestParams.addProperty("promotion_status", priceRequest.isPromotionStatus)
        requestParams.addProperty("no_charge_status", priceRequest.isNoChargeStatus)
        requestParams.addProperty("destination_paid_status", priceRequest.isDestinationPaidStatus)
        requestParams.add("ecommerce_growth_hack", priceRequest.getEcommerce())
        requestParams.addProperty("is_edit", priceRequest.isEditOrder)
        requestParams.addProperty("order_no", priceRequest.editOrderNumber)
        requestParams.addProperty("country_code", priceRequest.countryCode)
        requestParams.addProperty("default_currency", user?.defaultCurrency)
        requestParams.addProperty("preferred_currency", user?.preferredCurrency)

        // When the stored no-destination flag is set, both the order type tag and the drop-off
        // region are sent.
        if (storageUtils.isNoDestinationOrder) {
            requestParams.addProperty("order_type_tag", priceRequest.orderTypeTag)
            requestParams.addProperty("drop_off_region", priceRequest.dropOffRegion)
        }

        // The dedicated multi-destination flag adds only the tag. When both flags are set,
        // order_type_tag is written twice with the same value; the second addProperty replaces the
        // first, so the body still has one such key.
        if (storageUtils.isDedicatedMultiDestination) {
            requestParams.addProperty("order_type_tag", priceRequest.orderTypeTag)
        }

        if (priceRequest.scheduleTime != null) {
            requestParams.addProperty("schedule_time", DateTimeUtils.convertDateToApiStringFormat(priceRequest.scheduleTime!!))
        }

        parentRequestParams.add("values", requestParams)

        return apiService.postJsonObject("https://auth.courier.example/adonis/orders/price_request", parentRequestParams)
    }

    /**
     * Throws ApiException when no user is stored. The country comes from the stored user and
     * entry_point is a fixed label, so callers pass only the account type.
     */
    fun getPaymentAccountMethods(accountType: String): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User object is null")

        val requestParams = JsonObject()
        requestParams.addProperty("country_code", user.countryCode)
        requestParams.addProperty("account_type", accountType)
        requestParams.addProperty("entry_point", "Customer App Price Request")

        return apiService.postJsonObject("https://auth.courier.example/localisation/accounts/pay_methods", requestParams)

    }

    /**
     * Confirms several no-destination orders in one call. Each OrderPlacementItem becomes one
     * object of the "values" array, in list order, and the response is read as a JsonArray through
     * postJsonArray. An empty list posts {"values":[]}. Every order needs scheduleStartTime and
     * scheduleEndTime: a null in any of them throws NullPointerException partway through the loop,
     * and nothing is posted.
     */
    fun confirmNoDestinationOrders(orders: ArrayList<OrderPlacementItem>): Flowable<JsonArray>{

        val requestParams = JsonArray()
        val parentRequestParams = JsonObject()

        for (i in orders.indices) {

            val orderToBePlaced = orders[i]
            val orderDetails = JsonObject()
            orderDetails.addProperty("user_email", orderToBePlaced.userEmail)
            orderDetails.addProperty("user_phone", orderToBePlaced.userPhone)
            orderDetails.addProperty("last_digit", orderToBePlaced.lastDigit)
            orderDetails.addProperty("trans_no", orderToBePlaced.orderNumber)
            orderDetails.addProperty("rider_phone", orderToBePlaced.orderNumber)

            // A pricing UUID, when present, replaces the order number fields
            if (orderToBePlaced.pricingUuid != null) {
                // Gson's addProperty on an existing key replaces its value. For orderNumber "A1"
                // and pricingUuid "p-9", the object ends with trans_no and rider_phone both "p-9".
                orderDetails.addProperty("pricing_uuid", orderToBePlaced.pricingUuid)
                orderDetails.addProperty("trans_no", orderToBePlaced.pricingUuid)
                orderDetails.addProperty("rider_phone", orderToBePlaced.pricingUuid)
            }

            orderDetails.addProperty("type", orderToBePlaced.type)
            orderDetails.addProperty("amount", orderToBePlaced.amount)
            orderDetails.addProperty("isreturn", orderToBePlaced.isReturn)
            orderDetails.addProperty("ralmedex_coupon", orderToBePlaced.coupon)
            orderDetails.addProperty("cop_id", orderToBePlaced.copId)
            orderDetails.addProperty("schedule_status", orderToBePlaced.isScheduleStatus)
            orderDetails.addProperty("note_status", orderToBePlaced.isNoteStatus)
            orderDetails.addProperty("note", orderToBePlaced.note)
            orderDetails.addProperty("no_charge_status", orderToBePlaced.isNoChargeStatus)
            orderDetails.addProperty("cash_status", orderToBePlaced.isCashStatus)
            orderDetails.addProperty("group_id", orderToBePlaced.groupId)
            orderDetails.addProperty("close_rider_id", orderToBePlaced.closeRiderId)
            orderDetails.addProperty("delivery_points", orderToBePlaced.deliveryPoints)
            // In this body destination_paid_status is true for every order, whatever the item
            // holds. card_token and customer_token further down are still added only when the
            // item's own isDestinationPaidStatus is true.
            orderDetails.addProperty("destination_paid_status", true)
            orderDetails.addProperty("payment_mode", orderToBePlaced.paymentMode)
            orderDetails.addProperty("insurance_status", orderToBePlaced.isInsuranceStatus)
            orderDetails.addProperty("insurance_id", orderToBePlaced.insuranceId)
            orderDetails.addProperty("insurance_amount", orderToBePlaced.insuranceAmount)
            orderDetails.addProperty("test_specs", orderToBePlaced.testSpecifications)
            orderDetails.addProperty("payment_method", orderToBePlaced.paymentMethod)

            // The custom pickup and destination fields are grouped in a nested "customlocation"
            // object rather than sent flat.
            val customLocationObject = JsonObject()
            customLocationObject.addProperty("customlocation_pickup_status", orderToBePlaced.isCustomLocPickupStatus)
            customLocationObject.addProperty("customlocation_pickup", orderToBePlaced.customLocPickup)
            customLocationObject.addProperty("customlocation_destination_status", orderToBePlaced.isCustomLocDestinationStatus)
            customLocationObject.addProperty("customlocation_destination", orderToBePlaced.customLocDestination)
            orderDetails.add("customlocation", customLocationObject)

            orderDetails.addProperty("tier_tag", orderToBePlaced.tierTag)
            orderDetails.addProperty("tier_name", orderToBePlaced.tierName)
            orderDetails.addProperty("vendor_type", orderToBePlaced.vendorType)
            orderDetails.addProperty("carrier_type", orderToBePlaced.carrierType)
            orderDetails.add("ecommerce_growth_hack", orderToBePlaced.commerce)
            orderDetails.addProperty("is_edit", orderToBePlaced.isEditOrder)
            // This batch body needs both a start and an end time, where confirmOrder and
            // confirmDedicatedOrder send a single schedule_time.
            orderDetails.addProperty("schedule_start_time", DateTimeUtils.convertDateToApiStringFormat(orderToBePlaced.scheduleStartTime!!))
            orderDetails.addProperty("schedule_end_time", DateTimeUtils.convertDateToApiStringFormat(orderToBePlaced.scheduleEndTime!!))

            // package_img_type is added only together with a non-null packageImage, so the two
            // image keys are either both present or both absent.
            if (orderToBePlaced.packageImage != null) {
                orderDetails.addProperty("package_img", orderToBePlaced.packageImage)
                orderDetails.addProperty("package_img_type", orderToBePlaced.packageImageType)
            }

            if (orderToBePlaced.isDestinationPaidStatus) {
                orderDetails.addProperty("card_token", orderToBePlaced.cardToken)
                orderDetails.addProperty("customer_token", orderToBePlaced.customerToken)
            }

            // Each optional nested detail is skipped when null rather than being sent as JSON
            // null.
            if (orderToBePlaced.packageDetails != null) {
                orderDetails.add("package_details", orderToBePlaced.packageDetails)
            }

            if (orderToBePlaced.riderDetails != null) {
                orderDetails.add("rider_details", orderToBePlaced.riderDetails)
            }

            if (orderToBePlaced.promoCodeDetails != null) {
                orderDetails.add("promo_code_details", orderToBePlaced.promoCodeDetails)
            }

            requestParams.add(orderDetails)

        }

        parentRequestParams.add("values", requestParams)

        // Logs the whole body at debug level before posting it.
        Timber.d("API call: https://auth.courier.example/adonis/orders/confirm_order/no_destination data $parentRequestParams")

        return apiService.postJsonArray("https://auth.courier.example/adonis/orders/confirm_order/no_destination", parentRequestParams)

    }

    /**
     * Confirms a single order under "values". Unlike confirmDedicatedOrder and the no-destination
     * batch, it sends pricingUUID under pricing_uuid, trans_no and rider_phone with no fallback to
     * an order number, and it also sends freight. note is always added, so a null note becomes
     * JSON null.
     */
    fun confirmOrder(order: OrderPlacementItem): Flowable<JsonObject>{

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()

        requestParams.addProperty("freight", order.freight)
        requestParams.addProperty("pricing_uuid", order.pricingUUID)
        requestParams.addProperty("trans_no", order.pricingUUID)
        requestParams.addProperty("rider_phone", order.pricingUUID)
        requestParams.addProperty("user_email", order.userEmail)
        requestParams.addProperty("user_phone", order.userPhone)
        requestParams.addProperty("last_digit", order.lastDigit)
        requestParams.addProperty("type", order.type)
        requestParams.addProperty("amount", order.amount)
        requestParams.addProperty("isreturn", order.isReturn)
        requestParams.addProperty("ralmedex_coupon", order.coupon)
        requestParams.addProperty("cop_id", order.copId)
        requestParams.addProperty("schedule_status", order.isScheduleStatus)
        requestParams.addProperty("note_status", order.isNoteStatus)
        requestParams.addProperty("note", order.note)
        requestParams.addProperty("no_charge_status", order.isNoChargeStatus)
        requestParams.addProperty("cash_status", order.isCashStatus)
        requestParams.addProperty("group_id", order.groupId)
        requestParams.addProperty("close_rider_id", order.closeRiderId)
        requestParams.addProperty("delivery_points", order.deliveryPoints)
        // Here destination_paid_status mirrors the order's own flag, and the same flag gates the
        // card tokens below.
        requestParams.addProperty("destination_paid_status", order.isDestinationPaidStatus)
        requestParams.addProperty("payment_mode", order.paymentMode)
        requestParams.addProperty("insurance_status", order.isInsuranceStatus)
        requestParams.addProperty("insurance_id", order.insuranceId)
        requestParams.addProperty("insurance_amount", order.insuranceAmount)
        requestParams.addProperty("test_specs", order.testSpecifications)
        requestParams.addProperty("payment_method", order.paymentMethod)

        val customLocationObject = JsonObject()
        customLocationObject.addProperty("customlocation_pickup_status", order.isCustomLocPickupStatus)
        customLocationObject.addProperty("customlocation_pickup", order.customLocPickup)
        customLocationObject.addProperty("customlocation_destination_status", order.isCustomLocDestinationStatus)
        customLocationObject.addProperty("customlocation_destination", order.customLocDestination)
        requestParams.add("customlocation", customLocationObject)

        requestParams.addProperty("tier_tag", order.tierTag)
        requestParams.addProperty("tier_name", order.tierName)
        requestParams.addProperty("vendor_type", order.vendorType)
        requestParams.addProperty("carrier_type", order.carrierType)
        requestParams.add("ecommerce_growth_hack", order.commerce)
        requestParams.addProperty("is_edit", order.isEditOrder)
        // The !! makes a null scheduleTime throw NullPointerException before anything is posted,
        // so even an unscheduled order needs a time set.
        requestParams.addProperty("schedule_time", DateTimeUtils.convertDateToApiStringFormat(order.scheduleTime!!))

        if (order.packageImage != null) {
            requestParams.addProperty("package_img", order.packageImage)
            requestParams.addProperty("package_img_type", order.packageImageType)
        }

        if (order.isDestinationPaidStatus) {
            requestParams.addProperty("card_token", order.cardToken)
            requestParams.addProperty("customer_token", order.customerToken)
        }

        if (order.packageDetails != null) {
            requestParams.add("package_details", order.packageDetails)
        }

        if (order.riderDetails != null) {
            requestParams.add("rider_details", order.riderDetails)
        }

        if (order.promoCodeDetails != null) {
            requestParams.add("promo_code_details", order.promoCodeDetails)
        }

        parentRequestParams.add("values", requestParams)

        Timber.d("API call: https://auth.courier.example/adonis/orders/confirm_order data $parentRequestParams")

        return apiService.postJsonObject("https://auth.courier.example/adonis/orders/confirm_order", parentRequestParams)

    }

    /**
     * Posts to the same confirm endpoint as confirmOrder. The body starts from the order number
     * and switches to the pricing UUID when one exists. Note, waypoint instructions, package and
     * rider details, inter-county details and promo codes are only added when non-null, so a
     * missing value leaves its key out. When the stored dedicated multi-destination flag is set,
     * the body is tagged "dedicated_order" and carries the waypoint notes.
     */
    fun confirmDedicatedOrder(
            order: OrderPlacementItem
    ): Flowable<JsonObject>{

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()

        requestParams.addProperty("user_email", order.userEmail)
        requestParams.addProperty("user_phone", order.userPhone)
        requestParams.addProperty("last_digit", order.lastDigit)
        requestParams.addProperty("trans_no", order.orderNumber)
        requestParams.addProperty("rider_phone", order.orderNumber)

        // A pricing UUID, when present, replaces the order number fields
        if (order.pricingUuid != null) {
            // For orderNumber "A1" and pricingUuid "p-9", trans_no and rider_phone end as "p-9".
            // Without a UUID they stay "A1" and pricing_uuid is absent.
            requestParams.addProperty("pricing_uuid", order.pricingUuid)
            requestParams.addProperty("trans_no", order.pricingUuid)
            requestParams.addProperty("rider_phone", order.pricingUuid)
        }

        requestParams.addProperty("type", order.type)
        requestParams.addProperty("amount", order.amount)
        requestParams.addProperty("isreturn", order.isReturn)
        requestParams.addProperty("ralmedex_coupon", order.coupon)
        requestParams.addProperty("cop_id", order.copId)
        requestParams.addProperty("schedule_status", order.isScheduleStatus)
        requestParams.addProperty("note_status", order.isNoteStatus)

        // Unlike confirmOrder, which always sends note, the note and the waypoint instructions are
        // optional here.
        if (order.note != null) {
            requestParams.addProperty("note", order.note)
        }

        if (order.waypointInstructions != null) {
            requestParams.add("waypoint_instructions", order.waypointInstructions)
        }

        requestParams.addProperty("no_charge_status", order.isNoChargeStatus)
        requestParams.addProperty("cash_status", order.isCashStatus)
        requestParams.addProperty("group_id", order.groupId)
        requestParams.addProperty("close_rider_id", order.closeRiderId)
        requestParams.addProperty("delivery_points", order.deliveryPoints)
        requestParams.addProperty("destination_paid_status", order.isDestinationPaidStatus)
        requestParams.addProperty("payment_mode", order.paymentMode)
        requestParams.addProperty("insurance_status", order.isInsuranceStatus)
        requestParams.addProperty("insurance_id", order.insuranceId)
        requestParams.addProperty("insurance_amount", order.insuranceAmount)
        requestParams.addProperty("test_specs", order.testSpecifications)
        requestParams.addProperty("payment_method", order.paymentMethod)

        val customLocationObject = JsonObject()
        customLocationObject.addProperty("customlocation_pickup_status", order.isCustomLocPickupStatus)
        customLocationObject.addProperty("customlocation_pickup", order.customLocPickup)
        customLocationObject.addProperty("customlocation_destination_status", order.isCustomLocDestinationStatus)
        customLocationObject.addProperty("customlocation_destination", order.customLocDestination)
        requestParams.add("customlocation", customLocationObject)

        requestParams.addProperty("tier_tag", order.tierTag)
        requestParams.addProperty("tier_name", order.tierName)
        requestParams.addProperty("vendor_type", order.vendorType)
        requestParams.addProperty("carrier_type", order.carrierType)
        requestParams.add("ecommerce_growth_hack", order.commerce)
        requestParams.addProperty("is_edit", order.isEditOrder)
        requestParams.addProperty("schedule_time", DateTimeUtils.convertDateToApiStringFormat(order.scheduleTime!!))

        if (order.packageImage != null) {
            requestParams.addProperty("package_img", order.packageImage)
            requestParams.addProperty("package_img_type", order.packageImageType)
        }

        if (order.isDestinationPaidStatus) {
            requestParams.addProperty("card_token", order.cardToken)
            requestParams.addProperty("customer_token", order.customerToken)
        }

        if (order.packageDetails != null) {
            requestParams.add("package_details", order.packageDetails)
        }

        if (order.riderDetails != null) {
            requestParams.add("rider_details", order.riderDetails)
        }

        // The flag is read from StorageUtils at call time, not from the order.
        if (StorageUtils.isDedicatedMultiDestination) {
            requestParams.addProperty("order_type_tag", "dedicated_order")

            val waypointNotes = JsonArray()

            // wayPointNotes must be non-null whenever the flag is set, otherwise
            // NullPointerException is thrown. An empty list sends "waypoint_notes":[], and the
            // notes are added in list order.
            for (waypointNote in order.wayPointNotes!!) {
                waypointNotes.add(waypointNote)
            }

            requestParams.add("waypoint_notes", waypointNotes)
        }

        if (order.interCountyOrderDeatils != null) {
            requestParams.add("inter_county_order_details", order.interCountyOrderDeatils)
        }

        if (order.promoCodeDetails != null) {
            requestParams.add("promo_code_details", order.promoCodeDetails)
        }

        parentRequestParams.add("values", requestParams)

        Timber.d("API call: https://auth.courier.example/adonis/orders/confirm_order data $parentRequestParams")

        return apiService.postJsonObject("https://auth.courier.example/adonis/orders/confirm_order", parentRequestParams)

    }

    /**
     * Throws ApiException when no user is stored. When referenceNumber is null, a default comes
     * from the stored account: 0 uses the user's phone number, and any other value uses "COURIER"
     * followed by copId, so copId "58" gives "COURIER58". amount is sent as a string, so 500
     * becomes "500", while vendorType stays numeric or JSON null.
     */
    fun requestMpesaCheckout(amount: Int, currency: String?,referenceNumber: String?, vendorType: Int?): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User details not found")

        val requestParams = JsonObject()
        // The parameter is shadowed by a local var so the default can be assigned; every later
        // line reads the local.
        var referenceNumber = referenceNumber
        if (referenceNumber == null) {
            referenceNumber = if (StorageUtils.getDefaultAccount() == 0) {
                user.phoneNumber
            } else {
                "COURIER" + user.copId
            }
        }
        requestParams.addProperty("amount", amount.toString())
        // The stored phone number is sent twice, as sourceMobile and as phone.
        requestParams.addProperty("sourceMobile", user.phoneNumber)
        requestParams.addProperty("referenceNumber", referenceNumber)
        requestParams.addProperty("user_id", user.userId)
        requestParams.addProperty("cop_id", user.copId)
        requestParams.addProperty("phone", user.phoneNumber)
        requestParams.addProperty("email", user.emailAddress)
        requestParams.addProperty("currency", currency)
        requestParams.addProperty("vendorType", vendorType)

        Timber.d("API call: https://auth.courier.example/customers/mpesacheckout data $requestParams")

        return apiService.postJsonObject("https://auth.courier.example/customers/mpesacheckout?apikey=YOUR_API_KEY", requestParams)
    }

    /**
     * Throws ApiException when no user is stored. For account 0, cop_id is the string "0" and
     * individual_id is the user id. For every other account value, both keys carry copId.
     * useCoupon uses the same rules, and getCustomerCoupons uses the same split but sends cop_id
     * as the number 0.
     */
    fun redeemCouponCode(promoCode: String): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User is null")

        val requestParams = JsonObject()
        requestParams.addProperty("coupon_code", promoCode)
        requestParams.addProperty("email", user.emailAddress)

        if (StorageUtils.getDefaultAccount() == 0) {
            requestParams.addProperty("cop_id", "0")
            requestParams.addProperty("individual_id", user.userId)
        } else {
            requestParams.addProperty("cop_id", user.copId)
            requestParams.addProperty("individual_id", user.copId)
        }

        Timber.d("API call: https://auth.courier.example/customers/redeem_coupon_code data $requestParams")

        return apiService.postJsonObject("https://auth.courier.example/customers/redeem_coupon_code?apikey=YOUR_API_KEY", requestParams)

    }

    /**
     * Throws ApiException when no user is stored. The rater is identified by the stored email, the
     * order number goes under package_id, and ratingTags is nested as given, all under "values".
     */
    fun submitRating(orderNumber: String, rating: Int,
                     comment: String, ratingTags: JsonArray
    ): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User is null")

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()

        requestParams.addProperty("user_email", user.emailAddress)
        requestParams.addProperty("package_id", orderNumber)
        requestParams.addProperty("value", rating)
        requestParams.addProperty("comment", comment)
        requestParams.add("tags", ratingTags)

        parentRequestParams.add("values", requestParams)

        Timber.d("API call: https://auth.courier.example/parcel/insert_rate data $parentRequestParams")

        return apiService.postJsonObject("https://auth.courier.example/parcel/insert_rate", parentRequestParams)
    }

    /**
     * There is no user check here: with no stored user, userid is sent as JSON null and the
     * request still goes out.
     */
    fun deleteCard(card: CardItem): Flowable<JsonObject>{

        val requestParams = JsonObject()
        val user = StorageUtils.getUser()
        requestParams.addProperty("cardno", card.cardNumber)
        requestParams.addProperty("userid", user?.userId)

        return apiService.postJsonObject("https://auth.courier.example/payment-gateway/api/v1/card/delete", requestParams)

    }

    /**
     * cop_id is 0 for account 0 and the user's copId for account 1; any other value leaves the key
     * out. user_id is always sent, as JSON null when no user is stored. getLocations and
     * addUserLocation build the same identity fields.
     */
    fun removeUserLocation(locationId: Int): Flowable<JsonObject>{

        val requestParams = JsonObject()

        val user = StorageUtils.getUser()
        requestParams.addProperty("user_id", user?.userId)

        if (StorageUtils.getDefaultAccount() == 0) {
            requestParams.addProperty("cop_id", 0)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            requestParams.addProperty("cop_id", user?.copId)
        }

        requestParams.addProperty("location_id", locationId)

        return apiService.postJsonObject("https://auth.courier.example/customers/remove_location", requestParams)

    }

    /**
     * The same request id is what verifyOtp sends together with the entered code.
     */
    fun requestCallVerification(otpVerificationRequestId: String): Flowable<JsonObject>{

        val requestParams = JsonObject()
        requestParams.addProperty("request_id", otpVerificationRequestId)

        return apiService.postJsonObject("https://auth.courier.example/v1/call_verification", requestParams)

    }

    /**
     * Plain GET with no body.
     */
    fun getSupportedCountries(): Flowable<JsonObject>{
        return apiService.getJsonObject("https://auth.courier.example/currency/get_supported_countries")
    }

    fun getSupportedCurrencies(countryCode: String): Flowable<JsonObject>{
        val requestParams = JsonObject()
        requestParams.addProperty("country_code", countryCode)

        return apiService.postJsonObject("https://auth.courier.example/currency/get_supported_currencies", requestParams)
    }

    /**
     * number may be null, in which case the body is {"number":null}.
     */
    fun requestVerificationCode(number: String?): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("number", number)

        return apiService.postJsonObject("https://auth.courier.example/customers/request_verification", jsonObject)

    }

    /**
     * Adds account_type to the caller's own JsonObject before posting it, so the caller's object
     * is changed. Account 0 gives "peer", account 1 gives "cop", and any other value leaves the
     * object as it was. In the first two cases, an account_type the caller already set is
     * replaced.
     */
    fun forgotPassword(data: JsonObject): Flowable<JsonObject>{
        if (StorageUtils.getDefaultAccount() == 0) {
            data.addProperty("account_type", "peer")
        } else if (StorageUtils.getDefaultAccount() == 1) {
            data.addProperty("account_type", "cop")
        }

        return apiService.postJsonObject("https://auth.courier.example/adonis/auth/forgot-password", data)
    }

    /**
     * Throws ApiException when no user is stored. When the user has a default currency, that
     * currency is sent with the caller's currency as rb_currency. Otherwise both fall back to
     * "KES" and the currency argument is not used. secondary_profile is only sent when
     * userPriceRequestId is set, and each account computes it differently, as traced below.
     */
    fun getRunningBalance(currency: String?): Flowable<JsonObject>{
        val user = StorageUtils.getUser() ?: throw ApiException("User object is null")

        val jsonObject = JsonObject()
        jsonObject.addProperty("cop_id", user.copId)
        jsonObject.addProperty("phone", user.phoneNumber)

        if (user.defaultCurrency != null) {
            jsonObject.addProperty("default_currency", user.defaultCurrency)
            jsonObject.addProperty("rb_currency", currency)
        } else {
            jsonObject.addProperty("default_currency", "KES")
            jsonObject.addProperty("rb_currency", "KES")
        }

        if (StorageUtils.getDefaultAccount() == 0) {

            if (user.userPriceRequestId != null) {
                // For account 0 the profile is secondary unless userPriceRequestId equals userId
                // or starts with "0". With userId "15": "15" gives false, "042" gives false, and
                // "77" gives true.
                jsonObject.addProperty("secondary_profile", !(user.userId == user.userPriceRequestId || user.userPriceRequestId!!.startsWith("0")))
            }

            // user_id is sent for account 0 only; account 1 is identified by the cop_id added
            // above.
            jsonObject.addProperty("user_id", user.userId)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            if (user.userPriceRequestId != null) {
                // For account 1 the profile is secondary whenever userPriceRequestId differs from
                // copId, so copId "58" with "58" gives false and with "60" gives true.
                jsonObject.addProperty("secondary_profile", user.copId != user.userPriceRequestId)
            }
        }

        return apiService.postJsonObject("https://auth.courier.example/v1/running_balance", jsonObject)

    }

    /**
     * Any account value other than 0 sends the user id under cop_user_id instead of user_id. With
     * no stored user the id is JSON null, and client_type is fixed to "android".
     */
    fun updateFirebaseToken(token: String?): Flowable<JsonObject>{
        val user = StorageUtils.getUser()

        val jsonObject = JsonObject()

        if (StorageUtils.getDefaultAccount() == 0) {
            jsonObject.addProperty("user_id", user?.userId)
        } else {
            jsonObject.addProperty("cop_user_id", user?.userId)
        }

        jsonObject.addProperty("token", token.toString())
        jsonObject.addProperty("client_type", "android")

        return apiService.postJsonObject("https://auth.courier.example/v1/firebase_token", jsonObject)

    }

    /**
     * The id key is chosen from the accountType argument, not from StorageUtils: only 2 sends
     * cop_user_id, while null or any other value sends user_id. userId is parsed with toInt, so a
     * non-numeric string throws NumberFormatException and null sends JSON null.
     */
    fun updateUserPreferences(language: String?, userId: String?, ignored: String?, accountType: Int?): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        if (accountType == null || accountType != 2) {
            jsonObject.addProperty("user_id", userId?.toInt())
        } else {
            jsonObject.addProperty("cop_user_id", userId?.toInt())
        }
        jsonObject.addProperty("preferred_language", language)

        return apiService.postJsonObject("https://auth.courier.example/adonis/user-preferences", jsonObject)

    }

    /**
     * Saves one location as a nested "location" object next to user_id and cop_id. Name and
     * coordinates are only sent when the item has a place, and coordinates are latitude and
     * longitude joined by a comma, so 1.5 and 2.25 give "1.5,2.25". The "more" object always
     * carries the same keys, with empty strings where the item has nothing to fill in.
     */
    fun addUserLocation(locationItem: LocationItem): Flowable<JsonObject>{
        val jsonObject = JsonObject()
        val locationObject = JsonObject()

        val user = StorageUtils.getUser()

        val place = locationItem.place
        if (place != null) {
            locationObject.addProperty("name", place.name.toString())
            locationObject.addProperty("coordinates",""+ place.latLng?.latitude + "," + place.latLng?.longitude)
        }

        locationObject.addProperty("waypoint_details_status", false)
        locationObject.addProperty("type", "coordinates")
        locationObject.addProperty("waypoint_type", locationItem.wayPointType)

        // Recipient name and phone are only sent for positions above 0; position 0 and negative
        // values leave them out.
        if (locationItem.locationPosition > 0) {
            locationObject.addProperty("recipient_name", locationItem.recipientName)
            locationObject.addProperty("recipient_phone", locationItem.recipientPhoneNumber)
        }

        val moreObject = JsonObject()
        moreObject.addProperty("Estate", "")
        moreObject.addProperty("FlatName", "")
        // Through the elvis fallbacks, a missing place id or address becomes an empty string
        // rather than JSON null.
        moreObject.addProperty("place_idcustom", locationItem.place?.id ?: "")
        moreObject.addProperty("Label", "")
        moreObject.addProperty("HouseDoor", "")
        moreObject.addProperty("Otherdescription", "")
        moreObject.addProperty("Typed", "")
        moreObject.addProperty("Vicinity", "")
        moreObject.addProperty("Address", locationItem.place?.address?.toString() ?: "")

        locationObject.add("more", moreObject)

        jsonObject.addProperty("user_id", user?.userId)

        if (StorageUtils.getDefaultAccount() == 0) {
            jsonObject.addProperty("cop_id", 0)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            jsonObject.addProperty("cop_id", user?.copId)
        }

        jsonObject.add("location", locationObject)

        return apiService.postJsonObject("https://auth.courier.example/customers/user_location", jsonObject)
    }

    /**
     * Same endpoint and identity fields as getRunningBalance, but rb_currency is always "USD", and
     * secondary_profile is true for accounts 0 and 1 without looking at userPriceRequestId. Other
     * account values send neither secondary_profile nor user_id. default_currency still falls back
     * to "KES" when the user has none.
     */
    fun getRunningBalanceUsd(): Flowable<JsonObject>{

        val user = StorageUtils.getUser()
                ?: throw ApiException("User object is null")

        val jsonObject = JsonObject()
        jsonObject.addProperty("cop_id", user.copId)
        jsonObject.addProperty("phone", user.phoneNumber)

        if (user.defaultCurrency != null) {
            jsonObject.addProperty("default_currency", user.defaultCurrency)
            jsonObject.addProperty("rb_currency", "USD")
        } else {
            jsonObject.addProperty("default_currency", "KES")
            jsonObject.addProperty("rb_currency", "USD")
        }

        if (StorageUtils.getDefaultAccount() == 0) {
            jsonObject.addProperty("secondary_profile", true)
            jsonObject.addProperty("user_id", user.userId)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            jsonObject.addProperty("secondary_profile", true)
        }

        return apiService.postJsonObject("https://auth.courier.example/v1/running_balance", jsonObject)
    }

    /**
     * Both the reason id and the free-text reason are sent. computeCancellationFee sends a reason
     * id under a different key, cancellation_reason_id.
     */
    fun cancelOrder(orderNumber: String, reasonId: Int, reason: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("cancel_reason_id", reasonId)
        jsonObject.addProperty("client_type", "android")
        jsonObject.addProperty("reason_description", reason)

        return apiService.postJsonObject("https://auth.courier.example/adonis/orders/cancel-order", jsonObject)

    }

    /**
     * Posts to the same preferences endpoint as updateUserPreferences. The account is identified
     * by user_id for account 0 or cop_id for account 1; any other value sends only freshchat_id.
     */
    fun updateFreshchatId(freshChatRestoreId: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        val user = StorageUtils.getUser()

        if (StorageUtils.getDefaultAccount() == 0) {
            jsonObject.addProperty("user_id", user?.userId)
        } else if (StorageUtils.getDefaultAccount() == 1) {
            jsonObject.addProperty("cop_id", user?.copId)
        }

        jsonObject.addProperty("freshchat_id", freshChatRestoreId)

        Timber.d("API call: https://auth.courier.example/adonis/user-preferences data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/adonis/user-preferences", jsonObject)

    }

    /**
     * The id key is chosen from the passed user's copId rather than from the stored account. copId
     * exactly "0" sends user_id; anything else, including null, sends cop_user_id.
     */
    fun changePassword(user: UserItem, oldPassword: String, newPassword: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        if (user.copId == "0") {
            jsonObject.addProperty("user_id", user.userId)
        } else {
            jsonObject.addProperty("cop_user_id", user.userId)
        }
        jsonObject.addProperty("old_password", oldPassword)
        jsonObject.addProperty("password", newPassword)

        return apiService.postJsonObject("https://auth.courier.example/v1/update_user", jsonObject)

    }

    /**
     * item is nullable, so each field may be JSON null; a null item posts only nulls for the user
     * fields, with type fixed to "peer" and platform to "android". signUpBusiness posts to the
     * same endpoint and adds password, language and business fields.
     */
    fun signUp(item: UserItem?): Flowable<JsonObject>{
        val jsonObject = JsonObject()
        jsonObject.addProperty("name", item?.name)
        jsonObject.addProperty("phone", item?.phoneNumber)
        jsonObject.addProperty("email", item?.emailAddress)
        jsonObject.addProperty("facebook_id", item?.facebookId)
        jsonObject.addProperty("country_code", item?.countryCode)
        jsonObject.addProperty("default_currency", item?.defaultCurrency)
        jsonObject.addProperty("type", "peer")
        jsonObject.addProperty("platform", "android")

        return apiService.postJsonObject("https://auth.courier.example/v1/sign_up_submit", jsonObject)
    }

    /**
     * The caller builds the whole charge body, and it is posted as given.
     */
    fun chargeCard(data: JsonObject): Flowable<JsonObject>{
        return apiService.postJsonObject("https://auth.courier.example/customers/charge_card_v3", data)
    }

    /**
     * The account is a business one only when copName is non-null: then cop_name is added and type
     * is "biz", otherwise type is "peer". preferred_language is the first two characters of
     * Utils.getLanguage, so "en-GB" becomes "en", and a shorter value is sent whole.
     */
    fun signUpBusiness(item: UserItem?): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("name", item?.name)
        jsonObject.addProperty("phone", item?.phoneNumber)
        jsonObject.addProperty("email", item?.emailAddress)
        jsonObject.addProperty("password", item?.password)
        jsonObject.addProperty("country_code", item?.countryCode)
        jsonObject.addProperty("default_currency", item?.defaultCurrency)
        jsonObject.addProperty("preferred_language", Utils.getLanguage().take(2))

        if (item?.copName != null) {
            jsonObject.addProperty("cop_name", item.copName)
            jsonObject.addProperty("type", "biz")
        } else {
            jsonObject.addProperty("type", "peer")
        }

        jsonObject.addProperty("platform", "android")

        return apiService.postJsonObject("https://auth.courier.example/v1/sign_up_submit", jsonObject)
    }

    /**
     * amount is truncated toward zero before being sent as a string, so 149.99 becomes "149".
     * There is no user check: without a stored user, country, userid, copid and phonenumber are
     * JSON null. bulk is always false.
     */
    fun chargeSavedCard(amount: Double, currency: String?, item: CardItem?,
                        txRef: String?, vendorType: Int?
    ): Flowable<JsonObject>{

        val user = StorageUtils.getUser()

        val jsonObject = JsonObject()
        jsonObject.addProperty("country", user?.countryCode)
        jsonObject.addProperty("amount", amount.toInt().toString())
        jsonObject.addProperty("cardno", item?.cardNumber)
        jsonObject.addProperty("txref", txRef)
        jsonObject.addProperty("userid", user?.userId)
        jsonObject.addProperty("copid", user?.copId)
        jsonObject.addProperty("currency", currency)
        jsonObject.addProperty("bulk", false)
        jsonObject.addProperty("phonenumber", user?.phoneNumber)

        return apiService.postJsonObject("https://auth.courier.example/customers/charge_saved_card_v3", jsonObject)
    }

    /**
     * Posts the request object as given.
     */
    fun updateCop(request: JsonObject): Flowable<JsonObject>{
        return apiService.postJsonObject("https://auth.courier.example/v1/update_cop", request)
    }

    /**
     * The id is placed in the query string of a GET, and no body is sent.
     */
    fun getTransactionStatus(transactionId: String): Flowable<JsonObject>{
        val url = "https://auth.courier.example/customers/transaction_status?id=$transactionId"
        return apiService.getJsonObject(url)
    }

    fun submitPaymentInfo(data: JsonObject): Flowable<JsonObject>{
        return apiService.postJsonObject("https://auth.courier.example/payment-gateway/api/v2/submit_info", data)
    }

    /**
     * Sends the same identifying fields that signUp uses (email, phone and Facebook id), with JSON
     * null for any that are missing or when item is null.
     */
    fun checkSignUp(item: UserItem?): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("email", item?.emailAddress)
        jsonObject.addProperty("phone", item?.phoneNumber)
        jsonObject.addProperty("facebook_id", item?.facebookId)

        return apiService.postJsonObject("https://auth.courier.example/v1/sign_up_check", jsonObject)

    }

    /**
     * respondent_type is "peer" for account 0, "cop" for account 1 and an empty string otherwise.
     * respondent_id is userId parsed to Int: JSON null without a stored user, and
     * NumberFormatException for a non-numeric id. verifyNpsSurvey builds the same two respondent
     * fields.
     */
    fun submitNpsSurvey(score: Int, reasonText: String): Flowable<JsonObject>{
        val user = StorageUtils.getUser()

        val requestObject = JsonObject()

        var accountType = ""
        if (StorageUtils.getDefaultAccount() == 0) {
            accountType = "peer"
        } else if (StorageUtils.getDefaultAccount() == 1) {
            accountType = "cop"
        }

        requestObject.addProperty("respondent_type", accountType)
        requestObject.addProperty("respondent_id", user?.userId?.toInt())
        requestObject.addProperty("country_code", user?.countryCode)
        requestObject.addProperty("business_unit_id", 1)
        requestObject.addProperty("score", score)
        requestObject.addProperty("reason", reasonText)

        return apiService.postJsonObject("https://auth.courier.example/adonis/nps/surveys", requestObject)
    }

    fun editOrder(
        orderNumber: String, pricingUUID: String, update: Boolean, paymentMode: Int
    ): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("pricing_uuid", pricingUUID)
        jsonObject.addProperty("update", update)
        jsonObject.addProperty("client_type", "android")
        // payment_method is only sent when paymentMode is 0 or greater. Passing -1, or any
        // negative value, leaves it out, while 0 is sent.
        if (paymentMode > -1) {
            jsonObject.addProperty("payment_method", paymentMode)
        }

        Timber.d("API call: https://auth.courier.example/orders/edit_order data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/orders/edit_order", jsonObject)

    }

    /**
     * Sends a PUT rather than a POST, to a URL that ApiConstants builds from the id.
     */
    fun putCopDetails(copId: String, request: JsonObject): Flowable<JsonObject>{
        return apiService.putJsonObject(ApiConstants.copUpdateUrl(copId), request)
    }

    fun scheduleOrder(date: Date, orderNumber: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("client_type", "android")
        // The date is formatted with convertEditDateToApiStringFormat, not the
        // convertDateToApiStringFormat used by the price and confirm bodies.
        jsonObject.addProperty("date_time", DateTimeUtils.convertEditDateToApiStringFormat(date))

        Timber.d("API call: https://auth.courier.example/orders/schedule_order data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/orders/schedule_order", jsonObject)
    }

    /**
     * Throws ApiException when no user is stored. The identity keys follow redeemCouponCode:
     * account 0 sends cop_id "0" with the user id, and every other value sends copId for both.
     */
    fun useCoupon(promoCodeName: String, amount: Int, isCancelled: Boolean, couponType: Int): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User is null")

        val requestParams = JsonObject()
        requestParams.addProperty("coupon_code", promoCodeName)
        requestParams.addProperty("coupon_amount", amount)
        requestParams.addProperty("is_cancelled", isCancelled)
        requestParams.addProperty("coupon_type", couponType)

        if (StorageUtils.getDefaultAccount() == 0) {
            requestParams.addProperty("cop_id", "0")
            requestParams.addProperty("individual_id", user.userId)
        } else {
            requestParams.addProperty("cop_id", user.copId)
            requestParams.addProperty("individual_id", user.copId)
        }

        return apiService.postJsonObject("https://auth.courier.example/customers/use_coupon?apikey=YOUR_API_KEY", requestParams)

    }

    /**
     * Throws ApiException when no user is stored. The new values come from item, the previous
     * phone from oldPhoneNumber, and only cop_id from the stored user. A null item sends JSON null
     * for name, email and phone, all under "values".
     */
    fun updateUserProfile(oldPhoneNumber: String, item: UserItem?): Flowable<JsonObject>{

        val user: UserItem = StorageUtils.getUser()
                ?: throw ApiException("User is null")

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()

        requestParams.addProperty("name", item?.name)
        requestParams.addProperty("email", item?.emailAddress)
        requestParams.addProperty("old_phone", oldPhoneNumber)
        requestParams.addProperty("phone", item?.phoneNumber)
        requestParams.addProperty("cop_id", user.copId)

        parentRequestParams.add("values", requestParams)

        return apiService.postJsonObject("https://auth.courier.example/parcel/update_user", parentRequestParams)
    }

    /**
     * Pairs the entered code with the request id that requestCallVerification also takes.
     */
    fun verifyOtp(otp: String, otpVerificationRequest: String): Flowable<JsonObject>{

        val requestParams = JsonObject()
        requestParams.addProperty("request_id", otpVerificationRequest)
        requestParams.addProperty("code", otp)

        return apiService.postJsonObject("https://auth.courier.example/customers/check_verification", requestParams)
    }

    /**
     * The instructions array is nested under waypoint_instructions next to the order number, with
     * client_type fixed to "android".
     */
    fun changeOrderNotes(wayPointInstructions: JsonArray, orderNumber: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("client_type", "android")
        jsonObject.add("waypoint_instructions", wayPointInstructions)

        return apiService.postJsonObject("https://auth.courier.example/orders/change_notes", jsonObject)
    }

    /**
     * respondent_type and respondent_id follow the same rules as in submitNpsSurvey, without the
     * score or reason.
     */
    fun verifyNpsSurvey(): Flowable<JsonObject>{

        val user = StorageUtils.getUser()

        val requestObject = JsonObject()

        var accountType = ""
        if (StorageUtils.getDefaultAccount() == 0) {
            accountType = "peer"
        } else if (StorageUtils.getDefaultAccount() == 1) {
            accountType = "cop"
        }

        requestObject.addProperty("respondent_type", accountType)
        requestObject.addProperty("respondent_id", user?.userId?.toInt())

        return apiService.postJsonObject("https://auth.courier.example/adonis/nps/verify", requestObject)

    }

    /**
     * GET that returns an array; the active filter is part of the fixed URL.
     */
    fun getIndustries(): Flowable<JsonArray>{
        return apiService.getJsonArray("https://auth.courier.example/adonis/industries?isActive=1")
    }

    fun computeCancellationFee(reasonId: Int, orderNumber: String): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("cancellation_reason_id", reasonId)
        jsonObject.addProperty("order_no", orderNumber)

        return apiService.postJsonObject("https://auth.courier.example//orders/compute_cancellation_fee", jsonObject)
    }

    /**
     * type is sent as given, and the identity fields follow removeUserLocation.
     */
    fun getLocations(type: Int): Flowable<JsonObject>{
        val requestParams = JsonObject()

        val user = StorageUtils.getUser()
        requestParams.addProperty("user_id", user?.userId)

        if (StorageUtils.getDefaultAccount() == 0) {

            requestParams.addProperty("cop_id", 0)

        } else if (StorageUtils.getDefaultAccount() == 1) {
            requestParams.addProperty("cop_id", user?.copId)
        }

        requestParams.addProperty("type", type)

        return apiService.postJsonObject("https://auth.courier.example/customers/locations", requestParams)
    }

    /**
     * The same string goes under phone_no when isPhone is true and under registration_no
     * otherwise, so only one of the two keys is ever present.
     */
    fun pairRiderDetails(numberPlate: String, isPhone: Boolean, vendorType: Int): Flowable<JsonObject>{

        val requestParams = JsonObject()

        if (isPhone) {
            requestParams.addProperty("phone_no", numberPlate)
        } else {
            requestParams.addProperty("registration_no", numberPlate)
        }

        requestParams.addProperty("vendor_type", vendorType)

        return apiService.postJsonObject("https://auth.courier.example/v1/pair_order_rider_details", requestParams)

    }

    /**
     * GET whose URL is built by ApiConstants.cancellationReasonsUrl from the three arguments.
     */
    fun getRatesByCountry(countryId: Int, packageType: Int, country: String): Flowable<JsonObject>{
        return apiService.getJsonObject(ApiConstants.cancellationReasonsUrl(countryId, packageType, country))
    }

    fun getFreightCategories(): Flowable<JsonObject>{
        return apiService.getJsonObject("https://auth.courier.example/vendors/freight_categories")
    }

    fun getPendingDeliveryFreight(orderNumber: String, isFreight: Boolean): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("freight_order", isFreight)

        Timber.d("API call: https://auth.courier.example/v1/pending_delivery data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/v1/pending_delivery", jsonObject)
    }

    /**
     * The query is chosen from the stored account: 0 queries by user_id, 1 by cop_id, and any
     * other value falls back to user_id.
     */
    fun getOrdersByUser(): Flowable<JsonObject>{

        val user = StorageUtils.getUser()

        if (StorageUtils.getDefaultAccount() == 0) {
            return apiService.getJsonObject(ApiConstants.userPreferencesUrl("user_id=" + user?.userId))
        } else if (StorageUtils.getDefaultAccount() == 1) {
            return apiService.getJsonObject(ApiConstants.userPreferencesUrl("cop_id=" + user?.copId))
        }

        return apiService.getJsonObject(ApiConstants.userPreferencesUrl("user_id=" + user?.userId))
    }

    fun getGrowthBusinessCategories(): Flowable<JsonArray>{
        return apiService.getJsonArray("https://auth.courier.example/adonis/growth_business_categories")
    }

    /**
     * Throws ApiException when no user is stored. The activity is only used to read the app
     * version code. The body goes under "params", and location is latitude and longitude joined by
     * a comma, so 1.5 and 2.25 give "1.5,2.25".
     */
    fun getRiderDetails(activity: Activity, latLng: LatLng?): Flowable<JsonObject>{

        val user = StorageUtils.getUser()
                ?: throw ApiException("User object is null")

        val requestParams = JsonObject()
        val parentRequestParams = JsonObject()
        requestParams.addProperty("action", "selectAll")
        requestParams.addProperty("table", "rider")
        requestParams.addProperty("email", user.emailAddress)
        requestParams.addProperty("phone", user.phoneNumber)
        requestParams.addProperty("version", Utils.getAppVersionCode(activity))
        requestParams.addProperty("location", ""+latLng?.latitude+ "," + latLng?.longitude)
        requestParams.addProperty("platform", "android")
        requestParams.addProperty("cop_id", user.copId)

        parentRequestParams.add("params", requestParams)

        return apiService.postJsonObject("https://auth.courier.example/parcel/rider_details", parentRequestParams)

    }

    /**
     * Sends both cop_id and user_id of the stored user, whatever the account type, and throws
     * ApiException when no user is stored.
     */
    fun getOrderHistory(): Flowable<JsonObject>{

        val user = StorageUtils.getUser() ?: throw ApiException("User is null")

        val jsonObject = JsonObject()
        jsonObject.addProperty("cop_id", user.copId)
        jsonObject.addProperty("user_id", user.userId)

        Timber.d("API call: https://auth.courier.example/v1/order_history data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/v1/order_history", jsonObject)
    }

    /**
     * Same endpoint as getPendingDeliveryFreight; the two differ only in sending closest_city
     * instead of freight_order.
     */
    fun getClosestCityPendingDelivery(orderNumber: String, isClosestCity: Boolean): Flowable<JsonObject>{

        val jsonObject = JsonObject()
        jsonObject.addProperty("order_no", orderNumber)
        jsonObject.addProperty("closest_city", isClosestCity)

        Timber.d("API call: https://auth.courier.example/v1/pending_delivery data $jsonObject")

        return apiService.postJsonObject("https://auth.courier.example/v1/pending_delivery", jsonObject)
    }

    /**
     * There is no user check, so without a stored user the ids are JSON null. Account 0 sends
     * cop_id as the number 0, and other values send copId for both ids.
     */
    fun getCustomerCoupons(): Flowable<JsonObject>{

        val user = StorageUtils.getUser()

        val requestParams = JsonObject()

        if (StorageUtils.getDefaultAccount() == 0) {
            requestParams.addProperty("cop_id", 0)
            requestParams.addProperty("individual_id", user?.userId)
        } else {
            requestParams.addProperty("cop_id", user?.copId)
            requestParams.addProperty("individual_id", user?.copId)
        }

        return apiService.postJsonObject("https://auth.courier.example/customers/get_customer_coupon?apikey=YOUR_API_KEY", requestParams)
    }

    /**
     * Plain GET with no body.
     */
    fun getSelfHelpTags(): Flowable<JsonObject>{

        return apiService.getJsonObject("https://auth.courier.example/parcel/self_help/get_tags/")
    }
}
