/*
 * Builds the request objects for the pricing and ordering calls, and turns a login response into
 * stored account data. Login runs processLoginResponse, which saves the tokens and base64-decodes
 * the middle dot-separated part of the access token with decodePayload. It then hands that JSON to
 * processAccountAccess, which writes the default account and users into StorageUtils and reports
 * to analytics. The price request builders take the selected locations and the stored user, fill
 * fixed default fields and build a JSON waypoint path. The order placement builders combine the
 * chosen VendorOptionItem, note, schedule, a payment type mapping, package details and promo
 * values from shared preferences. Every builder reads StorageUtils.user at call time, so user
 * fields come out null unless a user has been stored first, for example by a successful login.
 */
package com.cysavio.utilities

import timber.log.Timber
import android.app.Activity
import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.model.AdditionalInstructionsModel
import com.cysavio.model.ContainerItem
import com.cysavio.model.DriverItem
import com.cysavio.model.OrderPlacementItem
import com.cysavio.model.PriceRequestItem
import com.cysavio.model.UserItem
import com.cysavio.model.VendorOptionItem
import com.cysavio.view.activities.Freight
import com.cysavio.view.activities.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Date

/**
 * Has no fields of its own. Its methods read shared state from StorageUtils, from shared
 * preferences and from the activities passed in.
 */
object ApiUtils {

    /**
     * Base64-decodes the text, reads the bytes as UTF-8 and parses them as JSON. asJsonObject
     * throws IllegalStateException when the parsed value is not an object, and
     * processLoginResponse catches that exception.
     */
    private fun decodePayload(payload: String): JsonObject {
        val decoded = Base64.decode(payload, Base64.DEFAULT)
        val charset = Charset.forName("UTF-8")
        return JsonParser().parse(String(decoded, charset)).asJsonObject
    }

    /**
     * Returns true only when the response has a true "status" and the whole payload block runs
     * through. A null response or a false status returns false without touching storage.
     */
    private fun processAccountAccess(activity: Activity, response: JsonObject?): Boolean {
        try {
            // "status" must be present here, because its value is read without a presence check.
            if (response != null && response["status"].asBoolean) {
                val analyticsTracker = AnalyticsTracker(activity)

                // run makes the payload the receiver, so each bare get below reads a payload key.
                // Only "test_account" is read with ?., so a missing test_account gives a null
                // testAccount.
                response["payload"].asJsonObject.run {
                    val testAccount = get("test_account")?.asBoolean
                    val defaultAccount = get("default").asString
                    val personalUser = UserItem(get("peer").asJsonObject, "peer")
                    val businessUser = UserItem(get("biz").asJsonObject, "biz")
                    val firstTime = get("first_time").asBoolean

                    // The default account is always saved. Each user is stored only when its phone
                    // number is non-null, and it gets the shared testAccount flag before saving. A
                    // slot without a phone number is not passed to StorageUtils at all.
                    with(StorageUtils) {
                        setDefaultAccount(defaultAccount)

                        if (personalUser.phoneNumber != null) {
                            personalUser.testAccount = testAccount
                            savePeerUser(personalUser)
                        }
                        if (businessUser.phoneNumber != null) {
                            businessUser.testAccount = testAccount
                            saveBusinessUser(businessUser)
                        }
                    }

                    // New accounts get an extra identify call and a "New Account Created" event.
                    // identifyWithTraits runs on every successful call, after the users have been
                    // saved.
                    if (firstTime) {
                        analyticsTracker.identify()
                        analyticsTracker.trackEvent("New Account Created")
                    }

                    analyticsTracker.identifyWithTraits()
                }

                // Reached only after the whole payload block has completed. A JSONException raised
                // inside it is logged and the method falls through to false.
                return true
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
        return false
    }

    /**
     * Builds the order for the freight flow. The pricing id comes from the transactionUUID
     * argument rather than from the vendor option. Payment mapping, loaders note and promo
     * handling match processOrderPlacementData, except that here the promo has no maximum-discount
     * cap.
     */
    fun processFreightOrderPlacementData(
            mainActivity: MainActivity,
            selectedVendorOption: VendorOptionItem,
            transactionUUID: String?,
            note: String?,
            scheduleTime: Date,
            paymentType: Int,
            packageDetails: JsonObject?
    ): OrderPlacementItem {

        // Get the logged in user
        val user = StorageUtils.user

        val orderPlacementItem = OrderPlacementItem()
        orderPlacementItem.pricingUUID = transactionUUID
        orderPlacementItem.userId = user?.userId
        orderPlacementItem.userEmail = user?.emailAddress
        orderPlacementItem.userPhone = user?.phoneNumber
        orderPlacementItem.copId = user?.copId
        orderPlacementItem.paymentMethod = user?.paymentMethod
        orderPlacementItem.type = "coordinates"
        // Counts every selected location except one. For example, 3 selected locations give 2
        // delivery points, and an empty list gives -1.
        orderPlacementItem.deliveryPoints = mainActivity.selectedLocations.size - 1
        // The !! throws NullPointerException when no tab is selected, so a tab must be chosen
        // before calling.
        orderPlacementItem.carrierType = mainActivity.selectedTab!!
        orderPlacementItem.amount = selectedVendorOption.cost.toDouble()
        orderPlacementItem.amountReturn = selectedVendorOption.returnCost.toDouble()
        orderPlacementItem.tierTag = selectedVendorOption.tierTag
        orderPlacementItem.tierName = selectedVendorOption.tierName
        orderPlacementItem.vendorType = selectedVendorOption.vendorId
        orderPlacementItem.lastDigit = ""
        orderPlacementItem.riderPhone = StorageUtils.customerCarePhoneNumber
        orderPlacementItem.isReturn = false
        orderPlacementItem.coupon = ""
        orderPlacementItem.isNoChargeStatus = false
        orderPlacementItem.packageImage = ""
        orderPlacementItem.packageImageType = ""
        orderPlacementItem.groupId = 1
        orderPlacementItem.closeRiderId = 0
        orderPlacementItem.isDestinationPaidStatus = false
        orderPlacementItem.cardToken = ""
        orderPlacementItem.customerToken = ""
        orderPlacementItem.isCustomLocPickupStatus = false
        orderPlacementItem.customLocPickup = ""
        orderPlacementItem.isCustomLocDestinationStatus = false
        orderPlacementItem.customLocDestination = ""
        orderPlacementItem.isInsuranceStatus = false
        orderPlacementItem.insuranceId = 0
        orderPlacementItem.insuranceAmount = 0.0
        orderPlacementItem.commerce = null
        orderPlacementItem.isEditOrder = false
        // "test_specs" must be read here, before the packageDetails block further down removes
        // that key from the same object.
        orderPlacementItem.testSpecifications = packageDetails?.get("test_specs")?.asString

        // A null note clears the note flag. Any non-null note, even an empty string, counts as a
        // note.
        note?.let {
            orderPlacementItem.isNoteStatus = true
            orderPlacementItem.note = it

        } ?: kotlin.run {
            orderPlacementItem.isNoteStatus = false
            orderPlacementItem.note = null
        }

        // Add the loaders note, appended to any existing note
        val waypointID = mainActivity.selectedId
        // Only a positive selectedId adds the formatted loaders note. With an existing note
        // "Fragile", the result is "Fragile (" + loaders text + ")". With no note, the loaders
        // text becomes the whole note.
        if (waypointID != null && waypointID > 0) {
            if (orderPlacementItem.note == null) {
                orderPlacementItem.note = String.format(mainActivity.getString(R.string.text_loaders_note), waypointID)
            } else {
                orderPlacementItem.note = orderPlacementItem.note + " (" + String.format(mainActivity.getString(R.string.text_loaders_note), waypointID) + ")"
            }
        }

        // The order is always marked as scheduled, using the time given by the caller.
        orderPlacementItem.isScheduleStatus = true
        orderPlacementItem.scheduleTime = scheduleTime

        // The payment type is mapped only for users on payment plan 1: 1→mode 1, 2→mode 2, 5→mode
        // 3 with cash, and 11→mode 0. Any other type leaves both fields at OrderPlacementItem's
        // defaults. Users on any other plan, or no stored user, always get non-cash mode 0.
        if (user != null && user.paymentPlan == 1) {
            when (paymentType) {
                1 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 1
                }

                2 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 2
                }

                5 -> {
                    orderPlacementItem.isCashStatus = true
                    orderPlacementItem.paymentMode = 3
                }

                11 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 0
                }
            }
        } else {
            orderPlacementItem.isCashStatus = false
            orderPlacementItem.paymentMode = 0
        }

        // Gson's remove changes the caller's object, so the packageDetails passed in no longer
        // holds "test_specs" after this call.
        packageDetails?.run {
            this.remove("test_specs")
            orderPlacementItem.packageDetails = this
        }

        // A missing promo reads as an empty name and 0, which gives a discount of 0.
        val promoName = Utils.sharedPreferenceRead(mainActivity, "promoName") ?: ""
        val promoAmount = Utils.sharedPreferenceReadFloat(mainActivity, "promoAmount") ?: 0.0f
        // Values of 1 or more are a flat amount. Smaller values are a fraction of the cost
        // truncated to an Int. For example, 0.1 with cost 1500 gives 150, and 200 stays 200.
        val amount = if (promoAmount >= 1) promoAmount else (promoAmount * selectedVendorOption.cost.toInt())

        val jsonObject = JsonObject().apply {
            addProperty("discount_amount", amount)
            addProperty("promo_code", promoName)
        }

        orderPlacementItem.promoCodeDetails = jsonObject

        return orderPlacementItem
    }

    /**
     * Builds the price request for the freight flow from the Freight activity's locations and a
     * list of containers. The container details go into freightOrderDetails and every location
     * goes into the waypoint path. Vendor type is the fixed value 25.
     */
    fun processFreightPriceRequestData(containersList: ArrayList<ContainerItem>, freightActivity: Freight, dateTime: Date?, productCategoryID: Int): PriceRequestItem {

        val locations = freightActivity.locations
        val user = StorageUtils.user

        val priceRequestItem = PriceRequestItem()

        // Nesting of the result: container = {"containers": {"container_details": [...]},
        // "product_category_id": id}.
        val container = JSONObject()
        val containers = JSONObject()
        val containerDetails = JSONArray()

        // Update the name, email, phone and cop id of the user
        priceRequestItem.name = user?.name
        priceRequestItem.email = user?.emailAddress
        priceRequestItem.phone = user?.phoneNumber
        // copId is converted with toInt. It stays unset when there is no user or no copId.
        user?.copId?.let { priceRequestItem.copId = it.toInt() }

        // Update the recipient info, pickup and destination
        if (locations.size > 1) {
            priceRequestItem.recepientName = locations[1].recipientName
            priceRequestItem.recepientPhone = locations[1].recipientPhoneNumber

            // Coordinates are written as "lat,lng", and a null latLng gives "null,null". The
            // manual location check runs after this one, so a manual location overrides a Place
            // when both are set.
            locations[0].place?.let {
                priceRequestItem.from = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.fromName = it.name.toString()
            }

            locations[0].manualLocationItem?.let {
                priceRequestItem.from = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.fromName = it.streetAddress
            }

            locations[1].place?.let {
                priceRequestItem.to = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.toName = it.name.toString()
            }

            locations[1].manualLocationItem?.let {
                priceRequestItem.to = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.toName = it.streetAddress
            }
        }

        // A single JSONException anywhere in this block skips the rest of it, which leaves
        // freightOrderDetails unset. The default fields below are still filled.
        try {
            for (containerItem in containersList) {
                val containerDetail = JSONObject()
                val containerDestination = JSONObject()
                val more = JSONObject()

                // Most of the "more" keys are sent as empty strings. Only the place id and address
                // are filled, and only when the container's destination has a Place.
                more.put("Estate", "")
                more.put("FlatName", "")
                more.put("place_idcustom",
                        containerItem.containerDestination?.place?.id
                                ?: "")
                more.put("Label", "")
                more.put("HouseDoor", "")
                more.put("Otherdescription", "")
                more.put("Typed", "")
                more.put("Vicinity", "")
                more.put("Address",
                        containerItem.containerDestination?.place?.address?.toString()
                                ?: "")

                // org.json removes the key when put receives null, so a null placeName leaves out
                // "name".
                containerDestination.put("name", containerItem.containerDestination?.placeName)

                // As with the pickup, manual coordinates overwrite the Place's coordinates. If the
                // destination has neither, no "coordinates" key is written.
                containerItem.containerDestination?.place?.let {
                    containerDestination.put("coordinates", "${it.latLng?.latitude}" + "," + "${it.latLng?.longitude}")
                }

                containerItem.containerDestination?.manualLocationItem?.let {
                    containerDestination.put("coordinates", "${it.latLng?.latitude}" + "," + "${it.latLng?.longitude}")
                }

                containerDestination.put("waypoint_details_status", true)
                containerDestination.put("type", "coordinates")
                containerDestination.put("country_code", user?.countryCode)
                containerDestination.put("more", more)

                containerDetail.put("container_number", containerItem.containerNumber)
                containerDetail.put("container_destination", containerDestination)
                // Size and weight are kept as text in ContainerItem and parsed here, so they must
                // hold numeric text such as "40" and "25.5".
                containerDetail.put("container_size_feet", Integer.parseInt(containerItem.containerSizeFeet))
                containerDetail.put("container_weight_tonnes", java.lang.Double.parseDouble(containerItem.containerWeightTonnes))
                containerDetail.put("consignee", containerItem.consignee)

                containerDetails.put(containerDetail)
            }

            containers.put("container_details", containerDetails)

            container.put("containers", containers)
            container.put("product_category_id", productCategoryID)

            priceRequestItem.freightOrderDetails = container
        } catch (e: JSONException) {
            Timber.e(e)
        }

        // Fixed values sent with every freight price request. The constant 25 is used as it
        // stands.
        priceRequestItem.vendorType = 25
        priceRequestItem.isReRequest = false
        priceRequestItem.reRequestOrderNo = ""
        priceRequestItem.isInsuranceStatus = false
        priceRequestItem.insuranceId = ""
        // Both times start as now. scheduleTime is replaced by dateTime further down when the
        // caller passes one.
        priceRequestItem.dateTime = Calendar.getInstance().time
        priceRequestItem.scheduleTime = Calendar.getInstance().time
        priceRequestItem.type = "coordinates"
        priceRequestItem.riderPhone = StorageUtils.customerCarePhoneNumber
        priceRequestItem.riderDistance = 0.0
        priceRequestItem.carrierType = 0
        priceRequestItem.groupId = 1
        priceRequestItem.isLaundryStatus = false
        priceRequestItem.isCustomLocPickupStatus = false
        priceRequestItem.customLocPickup = ""
        priceRequestItem.isCustomLocDestinationStatus = false
        priceRequestItem.customLocDestination = ""
        priceRequestItem.clientType = "android"
        priceRequestItem.amount = 0.0
        priceRequestItem.description = ""
        priceRequestItem.payMethodId = 0
        priceRequestItem.insurance = ""
        priceRequestItem.isPromotionStatus = false
        priceRequestItem.isNoChargeStatus = false
        priceRequestItem.isDestinationPaidStatus = false
        priceRequestItem.setEcommerce(null)
        priceRequestItem.isEditOrder = false
        priceRequestItem.editOrderNumber = ""
        priceRequestItem.countryCode = user?.countryCode

        dateTime?.let { priceRequestItem.scheduleTime = it }

        // Build the waypoint path
        try {
            val jsonObject = JSONObject()
            val wayPointDetails = JSONArray()

            // Each location becomes one path entry, in list order, including the pickup at index
            // 0. Entries whose locationPosition is above 0 also carry the recipient's name and
            // phone.
            for (locationItem in locations) {
                val destinationItem = JSONObject()
                locationItem.place?.run {
                    destinationItem.put("name", name)
                    destinationItem.put("coordinates", latLng?.latitude.toString() + "," + latLng?.longitude)
                }

                // Runs after the Place branch, so a manual location's name and coordinates win
                // when both are present.
                locationItem.manualLocationItem?.run {
                    destinationItem.put("name", streetAddress)
                    destinationItem.put("coordinates", latLng?.latitude.toString() + "," + latLng?.longitude)
                }

                destinationItem.put("waypoint_details_status", false)
                destinationItem.put("type", "coordinates")

                if (locationItem.locationPosition > 0) {
                    destinationItem.put("recipient_name", locationItem.recipientName)
                    destinationItem.put("recipient_phone", locationItem.recipientPhoneNumber)
                }

                val more = JSONObject()
                more.put("Estate", "")
                more.put("FlatName", "")
                more.put("Label", "")
                more.put("HouseDoor", "")
                more.put("Otherdescription", "")
                more.put("Typed", "")
                more.put("Vicinity", "")
                // Only a Place provides an id and address, so manual entries send "" for both.
                more.put("place_idcustom", locationItem.place?.id ?: "")
                more.put("Address", locationItem.place?.address?.toString() ?: "")

                destinationItem.put("more", more)
                wayPointDetails.put(destinationItem)
            }

            jsonObject.put("path", wayPointDetails)

            priceRequestItem.path = jsonObject
        } catch (e: JSONException) {
            Timber.e(e)
        }
        return priceRequestItem
    }

    /**
     * Returns true only when the response carries an access token whose payload
     * processAccountAccess accepts. A missing "status" key is treated as success, and a null
     * response or a false status returns false.
     */
    fun processLoginResponse(activity: Activity, loginResponse: JsonObject?): Boolean {
        if (loginResponse != null) {
            try {
                if (!loginResponse.has("status") || loginResponse["status"].asBoolean) {
                    var loginStatus = false

                    val accessToken = loginResponse.getAfterCheck("access_token")?.asString
                    val refreshToken = loginResponse.getAfterCheck("refresh_token")?.asString

                    // The refresh token is saved even when no access token comes back. In that
                    // case the method still returns false.
                    refreshToken?.let { StorageUtils.saveRefreshToken(it) }

                    accessToken?.let {
                        StorageUtils.saveAccessToken(it)

                        // The token splits on "." into dot-separated parts, and index 1, the
                        // middle part, is the one decoded as the account payload.
                        val jwtSplitToken = it.split(".")
                        val accountResponse = decodePayload(jwtSplitToken[1])
                        loginStatus = processAccountAccess(activity, accountResponse)
                    }

                    return loginStatus
                }
            } catch (e: IllegalStateException) {
                // An IllegalStateException raised while reading the response is logged, and the
                // login is reported as failed.
                Timber.e(e)
            }
        }
        return false
    }

    /**
     * Builds the order for the main flow. Order number and pricing id come from the chosen vendor
     * option. It adds a schedule window for no-destination orders, waypoint instructions, rider
     * details, waypoint notes and a capped promo discount.
     */
    fun processOrderPlacementData(mainActivity: MainActivity, selectedVendorOption: VendorOptionItem, note: String?, scheduleTime: Date, paymentType: Int, packageDetails: JsonObject?, driver: DriverItem?, additionalInstructions: List<AdditionalInstructionsModel>): OrderPlacementItem {

        // Get the logged in user
        val user = StorageUtils.user

        val orderPlacementItem = OrderPlacementItem()
        orderPlacementItem.userId = user?.userId
        orderPlacementItem.userEmail = user?.emailAddress
        orderPlacementItem.userPhone = user?.phoneNumber
        orderPlacementItem.copId = user?.copId
        orderPlacementItem.paymentMethod = user?.paymentMethod
        orderPlacementItem.orderNumber = selectedVendorOption.orderNumber
        orderPlacementItem.pricingUuid = selectedVendorOption.pricingUuid
        orderPlacementItem.type = "coordinates"
        // Same count as the freight builder: 3 selected locations give 2 delivery points.
        orderPlacementItem.deliveryPoints = mainActivity.selectedLocations.size - 1

        // No-destination orders take a start/end window from the activity and the carrier type
        // from the vendor option. All other orders need a selected tab, because the !! throws when
        // none is set.
        if (StorageUtils.isNoDestinationOrder) {
            orderPlacementItem.scheduleStartTime = mainActivity.fromDate
            orderPlacementItem.scheduleEndTime = mainActivity.toDate
            orderPlacementItem.carrierType = selectedVendorOption.carrierType

        } else {
            orderPlacementItem.carrierType = mainActivity.selectedTab!!
        }
        orderPlacementItem.amount = selectedVendorOption.cost.toDouble()
        orderPlacementItem.amountReturn = selectedVendorOption.returnCost.toDouble()
        orderPlacementItem.tierTag = selectedVendorOption.tierTag
        orderPlacementItem.tierName = selectedVendorOption.tierName
        orderPlacementItem.vendorType = selectedVendorOption.vendorId
        orderPlacementItem.lastDigit = ""
        orderPlacementItem.riderPhone = StorageUtils.customerCarePhoneNumber
        orderPlacementItem.isReturn = false
        orderPlacementItem.coupon = ""
        orderPlacementItem.isNoChargeStatus = false
        orderPlacementItem.packageImage = ""
        orderPlacementItem.packageImageType = ""
        orderPlacementItem.groupId = 1
        orderPlacementItem.closeRiderId = 0
        orderPlacementItem.isDestinationPaidStatus = false
        orderPlacementItem.cardToken = ""
        orderPlacementItem.customerToken = ""
        orderPlacementItem.isCustomLocPickupStatus = false
        orderPlacementItem.customLocPickup = ""
        orderPlacementItem.isCustomLocDestinationStatus = false
        orderPlacementItem.customLocDestination = ""
        orderPlacementItem.isInsuranceStatus = false
        orderPlacementItem.insuranceId = 0
        orderPlacementItem.insuranceAmount = 0.0
        orderPlacementItem.commerce = null
        orderPlacementItem.isEditOrder = false
        orderPlacementItem.testSpecifications = packageDetails?.get("test_specs")?.asString

        note?.let {
            orderPlacementItem.isNoteStatus = true
            orderPlacementItem.note = it

        } ?: kotlin.run {
            orderPlacementItem.isNoteStatus = false
            orderPlacementItem.note = null
        }

        // waypointInstructions is set only when the list has entries. An empty list leaves the
        // field at its default, while processWayPointInstructions returns an empty array instead.
        if (additionalInstructions.isNotEmpty()) {
            val jsonArray = JsonArray()

            for (additionalInstructionsModelItem in additionalInstructions) {

                val additionalInstructionsObject = JsonObject().apply {
                    addProperty("coordinates", additionalInstructionsModelItem.coordinates)
                    addProperty("notes", additionalInstructionsModelItem.notes)
                    addProperty("recipient_phone", additionalInstructionsModelItem.recipientPhone)
                    addProperty("notify", additionalInstructionsModelItem.notify)
                    addProperty("waypoint_id", additionalInstructionsModelItem.waypointId)
                }

                jsonArray.add(additionalInstructionsObject)
            }

            // Update the list of additional instructions
            orderPlacementItem.waypointInstructions = jsonArray
        }

        // Add the loaders note, appended to any existing note
        val waypointID = mainActivity.selectedId
        // Same loaders note rule as the freight builder. It runs after the note is set, so the
        // loaders text is appended in parentheses to any caller note.
        if (waypointID != null && waypointID > 0) {
            if (orderPlacementItem.note == null) {
                orderPlacementItem.note = String.format(mainActivity.getString(R.string.text_loaders_note), waypointID)
            } else {
                orderPlacementItem.note = orderPlacementItem.note + " (" + String.format(mainActivity.getString(R.string.text_loaders_note), waypointID) + ")"
            }
        }

        orderPlacementItem.isScheduleStatus = true
        orderPlacementItem.scheduleTime = scheduleTime

        // Same mapping as the freight builder. Types other than 1, 2, 5 and 11 leave the cash flag
        // and payment mode unchanged.
        if (user != null && user.paymentPlan == 1) {
            when (paymentType) {
                1 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 1
                }

                2 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 2
                }

                5 -> {
                    orderPlacementItem.isCashStatus = true
                    orderPlacementItem.paymentMode = 3
                }

                11 -> {
                    orderPlacementItem.isCashStatus = false
                    orderPlacementItem.paymentMode = 0
                }
            }
        } else {
            orderPlacementItem.isCashStatus = false
            orderPlacementItem.paymentMode = 0
        }

        // This removes "test_specs" from the caller's object only after it has been read into
        // testSpecifications above.
        packageDetails?.run {
            this.remove("test_specs")
            orderPlacementItem.packageDetails = this
        }

        // Inside apply, this is the new JsonObject, so the driver's fields must be reached through
        // this@run. No rider details are sent without a driver.
        driver?.run {
            orderPlacementItem.riderDetails = JsonObject().apply {
                addProperty("sim_card_sn", this@run.simCardSerialNumber)
                addProperty("rider_phone", this@run.phoneNumber)
                addProperty("order_no", selectedVendorOption.orderNumber)
            }
        }

        // Waypoint notes are copied from StorageUtils only for dedicated multi-destination orders.
        if (StorageUtils.isDedicatedMultiDestination) {
            orderPlacementItem.wayPointNotes = StorageUtils.wayPointNotes
        }

        val promoName = Utils.sharedPreferenceRead(mainActivity, "promoName") ?: ""

        // Values below 1 are treated as a fraction of the cost
        val promoValue = Utils.sharedPreferenceReadFloat(mainActivity, "promoAmount") ?: 0.0f
        // For example, 0.2 with cost 1000 gives 200. 150 is used as a flat amount, and exactly 1
        // also counts as flat.
        val promoAmount = if (promoValue < 1) promoValue * selectedVendorOption.cost.toFloat() else promoValue

        // A missing max discount reads as zero, and zero caps nothing.
        val maxPromoDiscount = Utils.sharedPreferenceReadFloat(mainActivity, "promoMaxDiscount") ?: 0.0f
        val jsonObject = JsonObject()

        // The cap applies only to fractional promos with a positive maximum. For example, 0.2 of
        // 1000 = 200 with a maximum of 150 sends 150. A flat 300 with a maximum of 150 still sends
        // 300.
        if (promoAmount > maxPromoDiscount && promoValue < 1 && maxPromoDiscount > 0) {
            jsonObject.addProperty("discount_amount", maxPromoDiscount)
        } else {
            jsonObject.addProperty("discount_amount", promoAmount)
        }

        // The promo name is sent even when empty, next to a discount that may be 0.
        jsonObject.addProperty("promo_code", promoName)

        orderPlacementItem.promoCodeDetails = jsonObject

        return orderPlacementItem
    }

    /**
     * Builds the price request for the main flow from the activity's selected locations. Saved
     * locations are a third source and are checked last, so they override a Place or a manual
     * location. Dedicated order flags set orderTypeTag, and a passed dateTime overrides the
     * schedule time.
     */
    fun processPriceRequestData(mainActivity: MainActivity, dateTime: Date?): PriceRequestItem {

        val locations = mainActivity.selectedLocations
        val user = StorageUtils.user

        val priceRequestItem = PriceRequestItem()

        // Update the name, email, phone and cop id of the user
        priceRequestItem.name = user?.name
        priceRequestItem.email = user?.emailAddress
        priceRequestItem.phone = user?.phoneNumber
        // copId is converted with toInt. It stays unset when there is no user or no copId.
        user?.copId?.let { priceRequestItem.copId = it.toInt() }

        // Needs at least two locations. Index 0 is the pickup and index 1 the first destination,
        // and with fewer than two locations all these fields stay unset.
        if (locations.size > 1) {

            priceRequestItem.recepientName = locations[1].recipientName
            priceRequestItem.recepientPhone = locations[1].recipientPhoneNumber

            locations[0].place?.let {
                priceRequestItem.from = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.fromName = it.name.toString()
            }

            locations[0].manualLocationItem?.let {
                priceRequestItem.from = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.fromName = it.streetAddress
            }

            // A saved location's latLng is assigned to "from" as it is, without the "lat,lng"
            // formatting used for a Place or a manual location.
            locations[0].savedLocationItem?.let {
                priceRequestItem.from = it.latLng
                priceRequestItem.fromName = it.placeName
            }

            locations[1].place?.let {
                priceRequestItem.to = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.toName = it.name.toString()
            }

            locations[1].manualLocationItem?.let {
                priceRequestItem.to = it.latLng?.latitude.toString() + "," + it.latLng?.longitude

                priceRequestItem.toName = it.streetAddress
            }

            // Applied last, so a saved location sets "to" and "toName" even when the same entry
            // also has a Place or a manual location.
            locations[1].savedLocationItem?.let {
                priceRequestItem.to = it.latLng
                priceRequestItem.toName = it.placeName
            }
        }

        priceRequestItem.isReRequest = false
        priceRequestItem.reRequestOrderNo = ""
        priceRequestItem.isInsuranceStatus = false
        priceRequestItem.insuranceId = ""
        priceRequestItem.dateTime = Calendar.getInstance().time
        priceRequestItem.scheduleTime = Calendar.getInstance().time
        priceRequestItem.type = "coordinates"
        priceRequestItem.riderPhone = StorageUtils.customerCarePhoneNumber
        priceRequestItem.riderDistance = 0.0
        priceRequestItem.carrierType = 0
        priceRequestItem.groupId = 1
        priceRequestItem.isLaundryStatus = false
        priceRequestItem.isCustomLocPickupStatus = false
        priceRequestItem.customLocPickup = ""
        priceRequestItem.isCustomLocDestinationStatus = false
        priceRequestItem.customLocDestination = ""
        priceRequestItem.clientType = "android"
        priceRequestItem.amount = 0.0
        priceRequestItem.description = ""
        priceRequestItem.payMethodId = 0
        priceRequestItem.insurance = ""
        priceRequestItem.isPromotionStatus = false
        priceRequestItem.isNoChargeStatus = false
        priceRequestItem.isDestinationPaidStatus = false
        priceRequestItem.setEcommerce(null)
        // Cleared here because only the freight builder fills freight order details.
        priceRequestItem.freightOrderDetails = null
        priceRequestItem.isEditOrder = false
        priceRequestItem.editOrderNumber = ""
        priceRequestItem.countryCode = user?.countryCode

        // Both dedicated flags use the same tag. Only no-destination orders also send the
        // activity's promoCode as dropOffRegion.
        if (StorageUtils.isNoDestinationOrder) {
            priceRequestItem.orderTypeTag = "dedicated_order"
            priceRequestItem.dropOffRegion = mainActivity.promoCode
        }

        if (StorageUtils.isDedicatedMultiDestination) {
            priceRequestItem.orderTypeTag = "dedicated_order"
        }

        dateTime?.let { priceRequestItem.scheduleTime = it }

        // Build the waypoint path
        try {
            // A JSONException while building the path leaves path unset. The fields already filled
            // above are kept.
            val jsonObject = JSONObject()
            val wayPointDetails = JSONArray()

            for (locationItem in locations) {
                val destinationItem = JSONObject()
                locationItem.place?.run {
                    destinationItem.put("name", name)
                    destinationItem.put("coordinates", latLng?.latitude.toString() + "," + latLng?.longitude)
                }

                locationItem.manualLocationItem?.run {
                    destinationItem.put("name", streetAddress)
                    destinationItem.put("coordinates", latLng?.latitude.toString() + "," + latLng?.longitude)
                }

                // The name comes from the saved location, but the coordinates come from
                // locationItem's own latLng rather than from the saved item.
                locationItem.savedLocationItem?.run {
                    destinationItem.put("name", placeName)
                    destinationItem.put("coordinates", locationItem.latLng?.latitude.toString() + "," + locationItem.latLng?.longitude)
                }

                destinationItem.put("waypoint_details_status", false)
                destinationItem.put("type", "coordinates")
                // Unlike the freight path, each entry here also carries the location's waypoint
                // type.
                destinationItem.put("waypoint_type", locationItem.wayPointType)

                // Only entries with locationPosition above 0 carry a recipient, so the pickup at
                // position 0 never has one.
                if (locationItem.locationPosition > 0) {
                    destinationItem.put("recipient_name", locationItem.recipientName)
                    destinationItem.put("recipient_phone", locationItem.recipientPhoneNumber)
                }

                val more = JSONObject()
                more.put("Estate", "")
                more.put("FlatName", "")
                // Only a Place provides an id and address, so manual and saved entries send "" for
                // both.
                more.put("place_idcustom", locationItem.place?.id ?: "")
                more.put("Label", "")
                more.put("HouseDoor", "")
                more.put("Otherdescription", "")
                more.put("Typed", "")
                more.put("Vicinity", "")
                more.put("Address", locationItem.place?.address?.toString() ?: "")

                destinationItem.put("more", more)
                wayPointDetails.put(destinationItem)
            }

            jsonObject.put("path", wayPointDetails)

            priceRequestItem.path = jsonObject
        } catch (e: JSONException) {
            Timber.e(e)
        }

        return priceRequestItem
    }

    /**
     * Maps each instruction to one JSON object with the same five keys used in
     * processOrderPlacementData, keeping list order. An empty list returns an empty array, never
     * null.
     */
    fun processWayPointInstructions(additionalInstructions: List<AdditionalInstructionsModel>): JsonArray {
        val jsonArray = JsonArray()

        if (additionalInstructions.isNotEmpty()) {

            for (additionalInstructionsModelItem in additionalInstructions) {
                val additionalInstructionsObject = JsonObject().apply {
                    addProperty("coordinates", additionalInstructionsModelItem.coordinates)
                    addProperty("notes", additionalInstructionsModelItem.notes)
                    addProperty("recipient_phone", additionalInstructionsModelItem.recipientPhone)
                    addProperty("notify", additionalInstructionsModelItem.notify)
                    addProperty("waypoint_id", additionalInstructionsModelItem.waypointId)
                }

                jsonArray.add(additionalInstructionsObject)
            }
        }

        return jsonArray
    }
}
