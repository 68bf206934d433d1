package core.config.json.values

/**
 * Fixed limits read by the map code.
 */
object JSONConstants {
    /**
     * The most vehicles TrackingUtils keeps on the map; beyond it, the ones farthest from the
     * camera target are removed.
     */
    fun maxDriverCount(): Int = 10
}
