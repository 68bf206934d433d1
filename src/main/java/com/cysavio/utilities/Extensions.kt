package com.cysavio.utilities

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The value under key, or null when the object has no such key. A JSON null stays a JsonNull.
 */
fun JsonObject.getAfterCheck(key: String): JsonElement? {
    return if (has(key)) get(key) else null
}

@JvmName("getAfterCheckIn")
fun getAfterCheck(json: JsonObject, key: String): JsonElement? = json.getAfterCheck(key)
