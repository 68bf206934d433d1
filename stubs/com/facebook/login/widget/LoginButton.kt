// Stands in for the Facebook SDK's login button: Facebook sign-in is not rebuilt here. A plain button that
// hands its callback to LoginManager, labelled as the real button draws itself when the layout gives no text.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    init {
        if (text.isNullOrEmpty()) text = "Continue with Facebook"
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) =
        LoginManager.getInstance().registerCallback(callbackManager, callback)
}
