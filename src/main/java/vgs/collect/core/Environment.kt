/*
 * Chooses the deployment target; VGSCollect passes rawValue into URL building.
 */
package vgs.collect.core

enum class Environment(val rawValue: String) {
    SANDBOX("sandbox"), LIVE("live")
}
