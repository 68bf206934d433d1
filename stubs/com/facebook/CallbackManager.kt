// Stands in for the Facebook SDK's CallbackManager: Facebook sign-in is not rebuilt here, no Facebook
// screen returns a result, so there is nothing to route (LoginManager reports the outcome itself).
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}
