/*
 * Reports a failed freight-categories request to Sentry and publishes ApiResult.error to the
 * LiveData. It attaches context through PaymentResponseScope when the HTTP error body parses as a
 * JSON object, and through PaymentThrowableScope otherwise.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonParser

import io.reactivex.functions.Consumer

import io.sentry.Sentry

import retrofit2.HttpException

class FreightCategoriesErrorHandler(private val liveData: MutableLiveData<ApiResult>)  :
    Consumer<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // A ClassCastException from a non-HTTP error, or a null body parsed as "null", sends
            // control to the catch.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Set scope context
            Sentry.configureScope(PaymentResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(PaymentThrowableScope(t))
        }

        // capture message
        Sentry.captureMessage("Get freight categories request failed")
        // Set whichever branch ran; setting LiveData.value requires the main thread.
        liveData.value = ApiResult.error(t)
    }
}
