/*
 * Publishes a failed edit-order request to the LiveData and reports it to Sentry. If the throwable
 * is an HTTP error whose body parses as a JSON object, that object goes to observers and to the
 * Sentry scope. Otherwise the throwable's message goes to the scope.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonParser

import io.reactivex.functions.Consumer

import io.sentry.Sentry

import retrofit2.HttpException

class EditOrderErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // Throws ClassCastException for non-HTTP errors; a null body becomes the text "null",
            // which parses to JsonNull, so asJsonObject throws. Both cases land in the catch.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // Get the responseBody object
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Observers get this errorMessage result first, and the error(t) assignment at the end
            // then replaces it.
            liveData.value = ApiResult.errorMessage(jsonObject)
            // Set scope context
            Sentry.configureScope(EditOrderResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(EditOrderMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Edit order request failed")
        // LiveData.value may only be set on the main thread, so this consumer must run there.
        liveData.value = ApiResult.error(t)
    }
}
