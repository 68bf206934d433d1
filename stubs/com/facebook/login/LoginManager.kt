// Stands in for the Facebook SDK's LoginManager: Facebook sign-in is not rebuilt here. A login reports,
// on the main thread, to the callback registered through LoginButton: the result a test set in
// `nextResult` (used once), else cancelled.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    @Volatile
    var nextResult: LoginResult? = null
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        Handler(Looper.getMainLooper()).post {
            val result = nextResult.also { nextResult = null }
            if (result != null) callback?.onSuccess(result) else callback?.onCancel()
        }
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
