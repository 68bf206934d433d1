/*
 * Handles a failed survey submission. The error body from an HttpException is parsed only to
 * attach it as the Sentry "Response" context, and it never reaches the LiveData. If it cannot be
 * parsed, the throwable's message is attached instead. Then the message is captured, and
 * ApiResult.error with the throwable becomes the single value emitted.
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

internal class SurveyErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val errorBody = httpException.response()?.errorBody()?.string()
            // A null, non-JSON or non-object body throws here, so the fallback scope with the
            // throwable's message is used.
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            Sentry.configureScope(SurveyResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(SurveyErrorScope(throwable))
        }
        Sentry.captureMessage("Submit survey request failed")
        // The only LiveData update here, made after the Sentry capture.
        liveData.value = ApiResult.error(throwable)
    }

    private class SurveyResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class SurveyErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
