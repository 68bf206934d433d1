/*
 * Handles a failed freight parent-order request. It first tries to publish the HTTP error body as
 * a JSON errorMessage result and attach it to Sentry. If that fails, it attaches the throwable's
 * message instead. It then always captures a Sentry message and finally publishes ApiResult.error.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonParser

import io.reactivex.functions.Consumer

import io.sentry.Sentry

import retrofit2.HttpException

class FreightParentOrderErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // Non-HTTP throwables fail this cast, and a null body parses to JsonNull, making
            // asJsonObject throw. Either way the catch runs.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // Get the responseBody object
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Observers see this value before the final error(t) assignment replaces it.
            liveData.value = ApiResult.errorMessage(jsonObject)
            // Set scope context
            Sentry.configureScope(FreightParentOrderResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(FreightParentOrderMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Get freight parent order information request failed")
        // Must run on the main thread, as LiveData.value requires.
        liveData.value = ApiResult.error(t)
    }
}
