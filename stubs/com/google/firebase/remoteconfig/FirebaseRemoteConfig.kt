// Stands in for Firebase Remote Config (firebase-config is not served here, and its server can't be
// reached). It keeps the defaults the app sets, from an XML resource (<entry><key/><value/></entry>) or a
// map, and answers with them; a fetch finds nothing new and completes.
package com.google.firebase.remoteconfig

import android.app.AppGlobals
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {
    private val values = ConcurrentHashMap<String, String>()

    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = AppGlobals.getInitialApplication().resources.getXml(resourceId)
        try {
            var key: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "key" -> key = parser.nextText()
                    "value" -> key?.let { values[it] = parser.nextText() }.also { key = null }
                }
            }
        } finally {
            parser.close()
        }
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        defaults.forEach { (k, v) -> values[k] = v.toString() }
        return Tasks.forResult(null)
    }

    // Nothing is fetched here, so there is no interval to keep.
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getBoolean(key: String) = values[key]?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
