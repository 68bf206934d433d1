/*
 * Handles a failed freight order placement. A JSON error body is published as
 * ApiResult.errorMessage and sent to Sentry as context. When that fails, the exception message is
 * attached instead. An error result is always published.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

class PlaceOrderErrorConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as HttpException).response()
            val errorMessage = rp?.errorBody()?.string()
            // A cast failure for non-HTTP errors, or a null or non-object body, lands in the catch
            // below.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(json)
            Sentry.configureScope(PlaceOrderBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(PlaceOrderErrorScope(error))
        }

        Sentry.captureMessage("Place freight order request failed")
        // This runs after either branch, so observers always finish with ApiResult.error.
        liveData.value = ApiResult.error(error)
    }
}
