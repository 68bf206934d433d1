/*
 * Builds one waypoint of a route from a Places result, a ManualLocationItem, a SavedLocationItem
 * or a JSON object with a name and a "lat,lng" string. Each source constructor fills the same
 * shared fields (placeName, latLng, position, type), so later code can read a waypoint without
 * knowing its source. Constructors without recipient details mark a pickup, and those with
 * recipient name and phone mark a drop-off.
 */
package com.cysavio.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.Place
import com.google.gson.JsonObject
import org.json.JSONException

class LocationItem {
    var waypointId: String? = null
    var wayPointType: String = ""

    var place: Place? = null
    var placeName: String? = null
    var latLng: LatLng? = null
    var recipientName: String? = null
    var recipientPhoneNumber: String? = null
    var isPickup: Boolean = false
    var latitude: String? = null
    var longitude: String? = null
    var countryCode: String? = null
    /**
     * Index of this waypoint in the route; stays 0 with the empty or JSON constructor.
     */
    var locationPosition = 0

    constructor()

    /**
     * A null place leaves latLng and countryCode null.
     */
    constructor(place: Place?, position: Int, type: String) {
        this.place = place
        placeName = place?.name.toString()
        latLng = place?.latLng
        isPickup = true
        locationPosition = position
        countryCode = place?.locale?.country
        wayPointType = type
    }

    /**
     * The place is non-null here because its locale is read directly.
     */
    constructor(place: Place, recipientName: String?, recipientPhoneNumber: String?, position: Int, type: String) {
        this.place = place
        placeName = place.name.toString()
        latLng = place.latLng
        this.recipientName = recipientName
        this.recipientPhoneNumber = recipientPhoneNumber
        isPickup = false
        locationPosition = position
        countryCode = place.locale.country
        wayPointType = type
    }

    constructor(item: ManualLocationItem?, position: Int, type: String) {
        manualLocationItem = item
        placeName = item?.streetAddress
        latLng = item?.latLng
        isPickup = true
        locationPosition = position
        countryCode = item?.country
        wayPointType = type
    }

    constructor(item: ManualLocationItem?, recipientName: String?, recipientPhoneNumber: String?, position: Int, type: String) {
        manualLocationItem = item
        placeName = item?.streetAddress
        latLng = item?.latLng
        this.recipientName = recipientName
        this.recipientPhoneNumber = recipientPhoneNumber
        isPickup = false
        locationPosition = position
        countryCode = item?.country
        wayPointType = type
    }

    constructor(item: SavedLocationItem?, position: Int, type: String) {
        savedLocationItem = item

        placeName = item?.placeName.toString()
        // Splits the saved coordinate text on commas. A null item or latLng throws at the !!, and
        // text without a comma fails at lat[1].
        val lat = item?.latLng!!.split(",".toRegex()).toTypedArray()
        // The properties keep the raw pieces, so "12.5, 77.6" stores "12.5" and " 77.6" with its
        // space.
        latitude = lat[0]
        longitude = lat[1]
        // These locals shadow the properties; trimming gives LatLng(12.5, 77.6) for the example
        // above.
        val latitude = lat[0].trim().toDouble()
        val longitude = lat[1].trim().toDouble()
        latLng = LatLng(latitude, longitude)
        isPickup = true
        locationPosition = position
        countryCode = item?.countryCode
        wayPointType = type
    }

    constructor(item: SavedLocationItem?, recipientName: String?, recipientPhoneNumber: String?, position: Int, type: String) {
        savedLocationItem = item
        placeName = item?.placeName.toString()
        val lat = item?.latLng!!.split(",".toRegex()).toTypedArray()
        latitude = lat[0]
        longitude = lat[1]
        val latitude = lat[0].trim().toDouble()
        val longitude = lat[1].trim().toDouble()
        latLng = LatLng(latitude, longitude)
        this.recipientName = recipientName
        this.recipientPhoneNumber = recipientPhoneNumber
        isPickup = false
        locationPosition = position
        countryCode = item?.countryCode
        wayPointType = type
    }

    /**
     * Only name and latLng are set; isPickup, countryCode, position and wayPointType keep their
     * defaults.
     */
    constructor(location: JsonObject) {
        try {
            placeName = location["name"].asString

            val coordinates = location["coordinates"].asString
            // dropLastWhile removes trailing empty pieces, so "12.5,77.6," still yields two parts.
            var latitude = coordinates.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble()
            var longitude = coordinates.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
            latLng = LatLng(latitude, longitude)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Set only by the ManualLocationItem constructors; otherwise null.
     */
    var manualLocationItem: ManualLocationItem? = null

    /**
     * Set only by the SavedLocationItem constructors; otherwise null.
     */
    var savedLocationItem: SavedLocationItem? = null


}
