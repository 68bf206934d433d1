/*
 * Records an HttpException's JSON-object error body, or else the throwable's message, as the
 * Sentry "Response" context and publishes error(e). It captures no Sentry event and publishes no
 * errorMessage, so the context stays on the current scope for later events.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class ScopedErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    Sentry.configureScope(ScopedResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(ScopedThrowableScope(e))
        }
        liveData.value = ApiResult.error(e)
    }
}
