package com.cysavio.classes.others

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

/**
 * Logs the app's Google Analytics events, already named in Firebase's style (e.g.
 * "select_confirm_order"), with or without parameters.
 */
class FirebaseAnalyticsHelper(context: Context) {

    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context.applicationContext ?: context)
    }

    fun logEvent(name: String) {
        firebaseAnalytics.logEvent(name, null)
    }

    fun logEvent(name: String, params: ParametersBuilder) {
        firebaseAnalytics.logEvent(name, params.bundle)
    }

    fun logEventWithParams(name: String, params: ParametersBuilder) {
        firebaseAnalytics.logEvent(name, params.bundle)
    }
}
