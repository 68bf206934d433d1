// Stands in for ParametersBuilder of firebase-analytics-ktx, which no registry here serves. It collects an
// event's parameters into the Bundle that the real FirebaseAnalytics.logEvent(name, bundle) takes.
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
