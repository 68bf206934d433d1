package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonParser

import io.reactivex.functions.Consumer

import io.sentry.Sentry

import retrofit2.HttpException

/**
 * Handler that attaches to the error of the otp verification request
 *
 * @param    liveData   live data that will be updated
 */
class OtpVerificationErrorHandler(private val liveData: MutableLiveData<ApiResult>)  :
    Consumer<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // Throwables that are not HttpException fail the cast, and their message goes to
            // Sentry instead of a body.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // A null body parses as the text "null" and fails asJsonObject, which reaches the
            // catch.
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Set scope context
            Sentry.configureScope(OtpVerificationResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(OtpVerificationMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Request call otp verifacation request failed")
        // Runs on both paths, after the Sentry report, with the original throwable.
        liveData.value = ApiResult.error(t)
    }
}
