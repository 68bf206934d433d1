package app.vgs.collect.util

object FieldMapper {
    /**
     * The request body: [data] (flat, dotted keys) with the [fields] added, a field winning over data
     * of the same name; dotted keys ("card.number") become nested objects again.
     */
    fun merge(fields: Map<String, Any>, data: Map<String, Any>): Map<String, Any> {
        val result = HashMap<String, Any>()
        (data + fields).forEach { (key, value) -> put(result, key.split('.'), value) }
        return result
    }

    private fun put(map: HashMap<String, Any>, path: List<String>, value: Any) {
        if (path.size == 1) {
            map[path[0]] = value
            return
        }
        @Suppress("UNCHECKED_CAST")
        val child = map[path[0]] as? HashMap<String, Any> ?: HashMap<String, Any>().also { map[path[0]] = it }
        put(child, path.drop(1), value)
    }
}
