/*
 * Handles a failed password change by publishing a result to the LiveData, describing the failure
 * on the Sentry scope, then capturing a message event. An error body that parses to a JSON object
 * becomes ApiResult.errorMessage and the "Response" context. A throwable that is not an
 * HttpException, or whose body is absent, malformed or not a JSON object, yields ApiResult.error
 * and sets only its message as context.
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

class ChangePasswordErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            // A non-HTTP throwable fails this cast and is handled in the catch.
            val httpException = throwable as HttpException
            val response = httpException.response()
            // Reading the error body consumes its stream, so it is parsed once here and the same
            // object is reused for both the LiveData and Sentry.
            val error = JsonParser().parse(response?.errorBody()?.string().toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(error)
            Sentry.configureScope(ChangePasswordResponseScope(error))
        } catch (e: Exception) {
            liveData.value = ApiResult.error(throwable)
            Sentry.configureScope(ChangePasswordThrowableScope(throwable))
        }
        // Failures without a JSON object body emit the error itself.
        Sentry.captureMessage("Change password request failed")
    }

    class ChangePasswordResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class ChangePasswordThrowableScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
