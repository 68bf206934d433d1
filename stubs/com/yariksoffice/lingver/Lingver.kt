// Stands in for Lingver (an app-language helper no registry here serves). It keeps the chosen Locale,
// the device's until one is set, in the app's preferences (init takes it back after a restart), and
// applies it to a Context's resources and as the default Locale.
package com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class Lingver private constructor(@Volatile private var locale: Locale) {

    fun getLocale() = locale

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE, locale.toLanguageTag()).apply()
        Locale.setDefault(locale)
        val resources = context.resources
        @Suppress("DEPRECATION")
        resources.updateConfiguration(Configuration(resources.configuration).apply { setLocale(locale) }, resources.displayMetrics)
    }

    companion object {
        private const val PREFERENCES = "lingver"
        private const val LANGUAGE = "language"
        private val instance = Lingver(Locale.getDefault())

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        @JvmOverloads
        fun init(application: Application, locale: Locale = instance.locale) = instance.apply {
            val saved = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null)
            setLocale(application, saved?.let { Locale.forLanguageTag(it) } ?: locale)
        }
    }
}
