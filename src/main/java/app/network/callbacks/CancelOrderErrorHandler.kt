/*
 * Handles a failed cancel-order request. It tries to read an HttpException's error body as a JSON
 * object and emit it, setting that object as the Sentry "Response" context. If that fails, it
 * emits ApiResult.error with the throwable and stores the throwable's message instead. Unlike the
 * similar handlers, it emits exactly one value per failure.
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

internal class CancelOrderErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            // The body can be read only once. A missing body reaches the parser as the text "null"
            // and fails at asJsonObject.
            val errorBody = httpException.response()?.errorBody()?.string()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            // The parsed body is emitted. When the cast or parse fails, the error itself is
            // emitted and the failure goes to Sentry.
            liveData.value = ApiResult.errorMessage(asJsonObject)
            // This runs only after the errorMessage value has been set, so a Sentry failure here
            // still leaves that value in place.
            Sentry.configureScope(CancelOrderResponseScope(asJsonObject))
        } catch (exception: Exception) {
            liveData.value = ApiResult.error(throwable)
            Sentry.configureScope(CancelOrderErrorScope(throwable))
        }
        // Captured on both paths, after the matching scope callback, so the event includes
        // whichever Response context was set.
        Sentry.captureMessage("Cancel order request failed")
    }

    private class CancelOrderResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class CancelOrderErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
