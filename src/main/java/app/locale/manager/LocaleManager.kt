package app.locale.manager

import android.content.Context
import com.yariksoffice.lingver.Lingver
import java.util.Locale

/**
 * Sets the app's language (and country) through Lingver, which keeps it across restarts and
 * sends it in the Accept-Language header.
 */
class LocaleManager private constructor() {

    fun setLocale(context: Context, language: String, country: String) {
        Lingver.getInstance().setLocale(context, Locale(language, country))
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance = LocaleManager()

        fun getInstance(): LocaleManager = instance
    }
}
