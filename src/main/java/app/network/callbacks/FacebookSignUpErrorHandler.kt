/*
 * Reports a failed Facebook sign-up request to Sentry, then publishes ApiResult.error to the
 * LiveData. The Sentry context holds the JSON error body when it can be parsed and the throwable's
 * message otherwise.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonParser

import io.reactivex.functions.Consumer

import io.sentry.Sentry

import retrofit2.HttpException

class FacebookSignUpErrorHandler(private val liveData: MutableLiveData<ApiResult>)  :
    Consumer<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // A non-HTTP throwable fails this cast, and a null body becomes "null", which is
            // JsonNull. Both make the catch branch choose the message scope.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Set scope context
            Sentry.configureScope(FacebookSignUpResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(FacebookSignUpMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Sign up facebook user request failed")
        // Runs after either branch, so observers always get the error result. It must run on the
        // main thread.
        liveData.value = ApiResult.error(t)
    }
}
