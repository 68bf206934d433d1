/*
 * Handles a failed cancellation-reasons request. An HttpException body that parses to a JSON
 * object is published as errorMessage and becomes the Sentry "Response" context; otherwise the
 * throwable's message does. A Sentry message and error(e) always follow, so the LiveData ends on
 * error.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class CancellationReasonsErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // A null error body reaches the parser as the text "null", parses to JSON null and then
        // fails asJsonObject.
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    liveData.value = ApiResult.errorMessage(it)
                    Sentry.configureScope(CancellationReasonsResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(CancellationReasonsThrowableScope(e))
        }
        Sentry.captureMessage("Get cancellation reasons request failed")
        liveData.value = ApiResult.error(e)
    }
}
