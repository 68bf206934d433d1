/*
 * Holds one extra saved-card field, filled from JSON by Gson.
 */
package com.cysavio.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SaveCardAdditionalData (
    @SerializedName("field_id")
    var fieldId: String,
    @SerializedName("field")
    var field: String,
    @SerializedName("type")
    var type: String
)
