/*
 * Configures a Sentry scope from the parsed error body or the throwable, captures a fixed message,
 * then posts the throwable as the final result.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

/**
 * Posts the server's error body (when it is a JSON object), then the error itself.
 */
class UsePromoCodeErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            // A non-HTTP throwable fails this cast, and a null, malformed or non-object body fails
            // the parse below; either way only the fallback scope is set.
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val json = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(json)
            Sentry.configureScope(FallbackResponseScope(json))
        } catch (e: Exception) {
            Sentry.configureScope(FallbackErrorScope(throwable))
        }
        Sentry.captureMessage("Use promo code request failed")
        liveData.value = ApiResult.error(throwable)
    }
}
