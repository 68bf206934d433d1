package app.vgs.collect.util

object MapUtils {
    /**
     * Nested maps become dotted keys, {"a": {"b": 1}} gives {"a.b": 1}; a null map gives an empty one.
     */
    fun flatten(map: Map<String, Any>?): Map<String, Any> {
        val result = HashMap<String, Any>()
        map?.forEach { (key, value) ->
            if (value is Map<*, *>) {
                value.forEach { (k, v) -> if (k != null && v != null) result.putAll(flatten(mapOf("$key.$k" to v))) }
            } else {
                result[key] = value
            }
        }
        return result
    }

    /**
     * A key in both maps takes the value of [other].
     */
    fun merge(base: Map<String, Any>, other: Map<String, Any>): Map<String, Any> = base + other
}
