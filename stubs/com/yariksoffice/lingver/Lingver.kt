// Stands in for Lingver (an app-language helper no registry here serves). It keeps the chosen Locale,
// the device's until one is set, and applies it to a Context's resources and as the default Locale.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class Lingver private constructor(@Volatile private var locale: Locale) {

    fun getLocale() = locale

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        Locale.setDefault(locale)
        val resources = context.resources
        @Suppress("DEPRECATION")
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocale(locale) }, resources.displayMetrics)
    }

    companion object {
        private val instance = Lingver(Locale.getDefault())

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        @JvmOverloads
        fun init(application: Application, locale: Locale = instance.locale) = instance.apply { setLocale(application, locale) }
    }
}
