/*
 * Holds extra details for a stop, read and written by Gson and passable as Serializable; every
 * field is nullable and defaults to null, so keys missing from the JSON stay null.
 */
package com.cysavio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdditionalInstructionsModel(
    @SerializedName("place_name") var placeName: String? = null,
    @SerializedName("coordinates") var coordinates: String? = null,
    @SerializedName("notes") var notes: String? = null,
    @SerializedName("recipient_phone") var recipientPhone: String? = null,
    @SerializedName("notify") var notify: Boolean? = null,
    @SerializedName("country_code") var countryCode: String? = null,
    @SerializedName("waypoint_id") var waypointId: String? = null
) : Serializable {
}
