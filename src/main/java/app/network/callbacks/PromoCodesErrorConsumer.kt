/*
 * Handles a failed promo-codes request. A JSON-object error body from an HttpException is
 * published as errorMessage and attached to Sentry. Only when that path throws are the throwable's
 * message attached and error(e) published. A Sentry message is captured in both cases.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class PromoCodesErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    liveData.value = ApiResult.errorMessage(it)
                    Sentry.configureScope(PromoCodesResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(PromoCodesThrowableScope(e))
            // Reached only from the catch, so a successfully parsed body leaves errorMessage as
            // the final LiveData value.
            liveData.value = ApiResult.error(e)
        }
        Sentry.captureMessage("Get promo codes request failed")
    }
}
