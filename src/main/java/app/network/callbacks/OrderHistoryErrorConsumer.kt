/*
 * Handles a failed order-history request. It publishes a parsed JSON-object error body as
 * errorMessage and attaches either that body or the throwable's message to the Sentry scope. It
 * then captures a message and finally sets error(e).
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class OrderHistoryErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    // error(e) replaces this value at the end of accept, so only observers active
                    // right now receive the errorMessage value.
                    liveData.value = ApiResult.errorMessage(it)
                    Sentry.configureScope(OrderHistoryResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(OrderHistoryThrowableScope(e))
        }
        Sentry.captureMessage("Get order history request failed")
        liveData.value = ApiResult.error(e)
    }
}
