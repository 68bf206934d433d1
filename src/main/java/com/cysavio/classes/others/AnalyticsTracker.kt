package com.cysavio.classes.others

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.cysavio.utilities.StorageUtils
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import java.util.Locale

/**
 * The app's product-event tracker: events with optional properties, tied to the signed-in user.
 * Everything goes to Firebase Analytics, which takes event and parameter names of at most 40
 * letters, digits and underscores, so "Place Order" is logged as "place_order".
 */
class AnalyticsTracker(context: Context) {

    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context.applicationContext ?: context)
    }

    fun trackEvent(event: String) {
        firebaseAnalytics.logEvent(firebaseName(event), null)
    }

    fun trackWithProperties(event: String, properties: Map<String, Any?>) {
        val bundle = Bundle()
        for ((key, value) in properties) {
            putParam(bundle, key, value)
        }
        firebaseAnalytics.logEvent(firebaseName(event), bundle)
    }

    fun trackWithJson(event: String, json: JSONObject) {
        val bundle = Bundle()
        for (key in json.keys()) {
            putParam(bundle, key, json.opt(key))
        }
        firebaseAnalytics.logEvent(firebaseName(event), bundle)
    }

    /** Ties the following events to the stored user (nothing when signed out). */
    fun identify() {
        StorageUtils.getUser()?.userId?.let { firebaseAnalytics.setUserId(it) }
    }

    /** identify plus the user's account type, country and language as user properties. */
    fun identifyWithTraits() {
        val user = StorageUtils.getUser() ?: return
        identify()
        firebaseAnalytics.setUserProperty("account_type", if (StorageUtils.getDefaultAccount() == 1) "cop" else "peer")
        firebaseAnalytics.setUserProperty("country_code", user.countryCode)
        firebaseAnalytics.setUserProperty("preferred_language", user.preferredLanguage)
    }

    /** Records the screen the activity shows. */
    fun registerActivity(activity: Activity) {
        val bundle = Bundle()
        bundle.putString("screen_name", activity.javaClass.simpleName)
        bundle.putString("screen_class", activity.javaClass.name)
        firebaseAnalytics.logEvent("screen_view", bundle)
    }

    /**
     * Firebase queues and uploads events by itself, so this tracker holds nothing back; callers
     * flush when a screen closes.
     */
    fun flush() {
    }

    /** Forgets the user and the data gathered so far, after a log-out. */
    fun reset() {
        firebaseAnalytics.setUserId(null)
        firebaseAnalytics.resetAnalyticsData()
    }

    fun resetAnalytics() = reset()

    private fun putParam(bundle: Bundle, key: String, value: Any?) {
        val name = firebaseName(key)
        when (value) {
            null, JSONObject.NULL -> return
            is Int -> bundle.putLong(name, value.toLong())
            is Long -> bundle.putLong(name, value)
            is Float -> bundle.putDouble(name, value.toDouble())
            is Double -> bundle.putDouble(name, value)
            // Everything else, JSON objects and arrays included, goes as text (Firebase keeps 100 characters)
            else -> bundle.putString(name, value.toString().take(MAX_VALUE_LENGTH))
        }
    }

    private fun firebaseName(name: String): String {
        val cleaned = name.trim().lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
        val named = if (cleaned.firstOrNull()?.isLetter() == true) cleaned else "event_$cleaned"
        return named.take(MAX_NAME_LENGTH)
    }

    private companion object {
        const val MAX_NAME_LENGTH = 40
        const val MAX_VALUE_LENGTH = 100
    }
}
