/*
 * Handles a failed chat Id setup. A JSON-object error body from an HttpException is published as
 * errorMessage and attached as the Sentry "Response" context; otherwise the throwable's message is
 * attached. A Sentry message is then captured with that context, and error(e) overwrites the
 * LiveData value.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class ChatIdErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    liveData.value = ApiResult.errorMessage(it)
                    Sentry.configureScope(ChatIdResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(ChatIdThrowableScope(e))
        }
        Sentry.captureMessage("Fresh chat Id set up failed")
        liveData.value = ApiResult.error(e)
    }
}
