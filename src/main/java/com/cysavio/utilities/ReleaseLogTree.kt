/*
 * Forwards only error-priority Timber calls to Crashlytics. Verbose, debug and info return at
 * once. Warning and assert match no branch, so they are dropped too.
 */
package com.cysavio.utilities

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class ReleaseLogTree(private val crashlytics: FirebaseCrashlytics) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        when (priority) {
            Log.VERBOSE, Log.DEBUG, Log.INFO -> return
            Log.ERROR -> {
                // Crashlytics log lines are capped at 5000 characters
                val m = if (message.length <= 5000) message else message.substring(0, 5000)
                // The line reads "tag 6 : message", since Log.ERROR is 6. A throwable is also
                // recorded as a non-fatal exception.
                if (t == null) {
                    crashlytics.log("$tag $priority : $m")
                } else {
                    crashlytics.log("$tag $priority : $m")
                    crashlytics.recordException(t)
                }
            }
        }
    }
}
