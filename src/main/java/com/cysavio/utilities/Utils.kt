package com.cysavio.utilities

import java.util.Currency
import java.util.Locale
import java.util.Random

/**
 * App-wide helpers.
 */
object Utils {

    /**
     * The ISO currency of a country, e.g. "KE" gives "KES"; null when the code names no country
     * with a currency.
     */
    fun processDefaultCurrency(countryCode: String?): String? {
        return try {
            Currency.getInstance(Locale("", countryCode ?: return null)).currencyCode
        } catch (e: Exception) {
            null
        }
    }

    fun generateRandomInteger(): Int {
        return Random().nextInt(Int.MAX_VALUE)
    }
}
