/*
 * Reports a failed preferred-language update to Sentry and publishes ApiResult.error(throwable) to
 * the LiveData as its final value. When the HTTP error body is a JSON object, it is first posted
 * as an error message and set as the "Response" context. Any other failure, including a missing or
 * malformed body, sets only the throwable's message as context.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import retrofit2.HttpException

/**
 * Consumer which handles update user preferred language request errors.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class LanguageUpdateErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val response = httpException.response()
            // An absent response or body yields the string "null", which parses to JSON null;
            // asJsonObject then throws, sending control to the catch.
            val error = JsonParser().parse(response?.errorBody()?.string().toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(error)
            Sentry.configureScope(LanguageUpdateResponseScope(error))
        } catch (e: Exception) {
            Sentry.configureScope(LanguageUpdateThrowableScope(throwable))
        }
        Sentry.captureMessage("Update user preferred language request  failed")
        liveData.value = ApiResult.error(throwable)
    }

    class LanguageUpdateResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    /**
     * throwable.message is nullable; toString turns a missing message into the text "null" instead
     * of failing.
     */
    class LanguageUpdateThrowableScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
