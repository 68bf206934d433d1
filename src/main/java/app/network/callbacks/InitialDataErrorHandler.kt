/*
 * Reports a failed initial-data request to Sentry, then publishes ApiResult.error(throwable) to
 * the LiveData whatever the failure was. For an HTTP failure with a JSON object error body, that
 * object becomes the "Response" context; otherwise the throwable's message does. The parsed body
 * is never posted to the LiveData, only attached to the scope.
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
 * Consumer which handles initial data request errors.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class InitialDataErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val response = httpException.response()
            // Parsing happens inside the argument, so a failed cast, parse or object conversion
            // skips configureScope entirely and falls to the catch.
            Sentry.configureScope(
                InitialDataResponseScope(
                    JsonParser().parse(response?.errorBody()?.string().toString()).asJsonObject
                )
            )
        } catch (e: Exception) {
            Sentry.configureScope(InitialDataThrowableScope(throwable))
        }
        Sentry.captureMessage("Get initial data request failed")
        liveData.value = ApiResult.error(throwable)
    }

    class InitialDataResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class InitialDataThrowableScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
