/*
 * Reports a failed FCM-token save to Sentry without notifying any LiveData, as one stateless
 * singleton shared by every caller. An HTTP failure with a JSON object error body has that object
 * set as the "Response" context. Any other failure, including a missing or non-object body, sets
 * the throwable's message instead. A message event is captured afterwards in both cases.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import retrofit2.HttpException

object SaveFcmTokenErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val response = httpException.response()
            Sentry.configureScope(
                FallbackResponseScope(
                    JsonParser().parse(response?.errorBody()?.string().toString()).asJsonObject
                )
            )
        } catch (e: Exception) {
            Sentry.configureScope(FallbackErrorScope(throwable))
        }
        Sentry.captureMessage("Save FCM Token request failed")
    }

    class FallbackResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class FallbackErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
