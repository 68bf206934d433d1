/*
 * Lists the supported country codes as fixed enum constants.
 */
package com.cysavio.model

enum class SupportedCountries {
    /**
     * Declaration order sets each ordinal.
     */
    KE, UG, CI
}
