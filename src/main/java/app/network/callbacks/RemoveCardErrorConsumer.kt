/*
 * Handles a failed card-removal request. A JSON-object error body from an HttpException is
 * published as errorMessage and set as the Sentry "Response" context; otherwise the throwable's
 * message is set. error(e) then replaces the LiveData value before the Sentry message is captured.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class RemoveCardErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    liveData.value = ApiResult.errorMessage(it)
                    Sentry.configureScope(RemoveCardResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(RemoveCardThrowableScope(e))
        }
        liveData.value = ApiResult.error(e)
        Sentry.captureMessage("Remove card request failed")
    }
}
