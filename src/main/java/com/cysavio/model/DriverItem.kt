/*
 * Models a driver built from Gson JsonObjects in three shapes. Two overloads read rider_* keys and
 * fill identity and vehicle fields. The single-argument overload reads a live-tracking shape and
 * fills position, status and device fields. Each overload first runs the empty primary
 * constructor, so every field starts at its default, and then overwrites only the fields its shape
 * supplies. Which fields hold real data therefore depends on the constructor that built the
 * instance.
 */
package com.cysavio.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.cysavio.utilities.getAfterCheck
import org.json.JSONException

class DriverItem() {
    var driverId: Int? = 0
    var vendorType: Int? = 0
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var speed: Double? = 0.0
    var course: Double? = 0.0
    var altitude: Double? = 0.0
    var bearing: Int? = 0
    var carrierType: Int? = 0
    var partnerLevel: Int? = 0
    var exclusiveStatus: Int? = 0
    var cityId: Int? = 0
    var licenseStatus: Int? = 0
    var isBusy: Boolean? = false
    var isActive: Boolean? = false
    /**
     * No constructor sets this, so it starts false.
     */
    var isAnimatingMarker: Boolean = false
    var simCardSerialNumber: String? = null
    var timestamp: String? = null
    var phoneNumber: String? = null
    var name: String? = null
    var deviceId: String? = null
    var rating: String? = null
    /**
     * Only the single-argument constructor sets this, from latitude and longitude.
     */
    var partnerLocation: LatLng? = null
    var picture: String? = null
    var vehicleMake: String? = null
    var numberPlate: String? = null


    constructor(driver: JsonObject, flag: Boolean) : this() {
        try {

            picture = driver.getAfterCheck("rider_photo")?.asString
            phoneNumber = driver.getAfterCheck("rider_phone")?.asString
            name = driver.getAfterCheck("rider_name")?.asString
            driverId = driver.getAfterCheck("rider_id")?.asInt
            // This is null when the key is absent (the safe call gives null, and null != false) or
            // when it holds JSON null. Otherwise it stores the element's JSON text from toString.
            vehicleMake = if (driver["vehicle_name"]?.isJsonNull != false) {
                null
            } else {
                driver["vehicle_name"].toString()
            }
            numberPlate = driver.getAfterCheck("number_plate")?.asString
            // The numeric rider_rating is stored as text, so 4.5 becomes "4.5".
            rating = driver.getAfterCheck("rider_rating")?.asDouble.toString()
            simCardSerialNumber = driver.getAfterCheck("phone_no_1")?.asString
            // In this shape, vendor_id fills vendorType.
            vendorType = driver.getAfterCheck("vendor_id")?.asInt

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

    }

    constructor(ralmedex :JsonObject, dd :Int) : this() {
        try {
            picture = ralmedex.getAfterCheck( "rider_photo")?.asString
            phoneNumber = ralmedex.getAfterCheck("rider_phone")?.asString
            name = ralmedex.getAfterCheck( "rider_name")?.asString
            driverId = ralmedex.getAfterCheck("rider_id")?.asInt
            // This uses the same null rule for vehicle_name as the other overload, but the
            // presence check goes through getAfterCheck.
            vehicleMake = if(ralmedex.getAfterCheck("vehicle_name")?.isJsonNull != false) null else ralmedex["vehicle_name"].toString()
            // An explicit JSON null plate becomes an empty string instead of null.
            numberPlate = if(ralmedex.getAfterCheck("number_plate")?.isJsonNull == true) "" else ralmedex.getAfterCheck("number_plate")?.asString
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

    }


    constructor(driver: JsonObject) : this() {

        // Gson's get returns null for an absent key, so the safe call writes null over the field's
        // 0 default. A value of the wrong type throws. The broad catch then keeps every field
        // assigned before the failure and leaves the later ones at their defaults.
        try {
            simCardSerialNumber = driver.get("sim_card_sn")?.asString
            latitude = driver.get("lat")?.asDouble
            longitude = driver.get("lng")?.asDouble
            speed = driver.get("speed")?.asDouble
            timestamp = driver.get("time")?.asString
            course = driver.get("course")?.asDouble
            altitude = driver.get("altitude")?.asDouble
            bearing = driver.get("bearing")?.asInt
            isBusy = driver.get("busy")?.asBoolean
            vendorType = driver.get("vendor_type")?.asInt
            phoneNumber = driver.get("phone_no")?.asString
            driverId = driver.get("rider_id")?.asInt
            name = driver.get("name")?.asString
            deviceId = driver.get("deviceId")?.asString
            isActive = driver.get("active")?.asBoolean
            carrierType = driver.get("carrier_type")?.asInt
            rating = driver.get("rating")?.asString
            partnerLevel = driver.get("partner_level")?.asInt
            exclusiveStatus = driver.get("exclusive_status")?.asInt
            cityId = driver.get("city_id")?.asInt
            licenseStatus = driver.get("license_status")?.asInt
            // If either coordinate is missing or a read threw before this point, partnerLocation
            // stays null.
            if (latitude != null && longitude != null)
                partnerLocation = LatLng(latitude!!, longitude!!)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


}
