// Stands in for the Facebook SDK's result callback: Facebook sign-in is not rebuilt here (see LoginManager).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)

    fun onCancel()

    fun onError(error: FacebookException)
}
