/*
 * Describes one saved place as Gson parses it from JSON, each property reading the key named in
 * its @SerializedName.
 */
package com.cysavio.model

import com.google.gson.annotations.SerializedName

/**
 * Every field but locationId may be null, coordinates stay one raw string, and locationId defaults
 * to 0.
 */
data class SavedLocationItem(
    @SerializedName("name") val placeName: String?,
    @SerializedName("address") val streetAddress: String?,
    @SerializedName("coordinates") val latLng: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("location_type") val locationType: String?,
    @SerializedName("waypoint_type") val wayPointType: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("location_id") val locationId: Int = 0
)
