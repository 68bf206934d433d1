package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonParser

import h.c.s.d_2

import io.sentry.Sentry

import retrofit2.HttpException

class FacebookSignUpErrorHandler<T>(private val liveData: w<ApiResult<T>>)  :
    d_2<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // Throwables that are not HttpException fail this cast and are reported by their
            // message.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // Malformed JSON or a body that is not an object throws here into the catch.
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Set scope context
            Sentry.configureScope(FacebookSignUpResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(FacebookSignUpMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Sign up facebook user request failed")
        liveData.n(ApiResult.error(t))
    }
}
