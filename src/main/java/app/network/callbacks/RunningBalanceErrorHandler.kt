/*
 * Handles a failed running-balance request. A JSON-object error body is emitted via
 * ApiResult.errorMessage and attached to Sentry as the "Response" context. If the body cannot be
 * obtained or parsed, the throwable's message is attached instead. The message is then captured,
 * and ApiResult.error is always emitted last.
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

internal class RunningBalanceErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            // Any throwable that is not HttpException fails this cast and falls to the catch, as does a
            // null, malformed or non-object body.
            val httpException = throwable as HttpException
            // Reading the body with string() consumes it, so it is parsed once and that object is
            // reused.
            val errorBody = httpException.response()?.errorBody()?.string()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(asJsonObject)
            // Set before captureMessage, so the captured event includes the parsed body. Until it
            // is replaced, the context stays on the current scope.
            Sentry.configureScope(RunningBalanceResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(RunningBalanceErrorScope(throwable))
        }
        Sentry.captureMessage("Get running  balance request failed")
        // Runs on both paths after errorMessage, so observers end with the error value.
        liveData.value = ApiResult.error(throwable)
    }

    private class RunningBalanceResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class RunningBalanceErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
