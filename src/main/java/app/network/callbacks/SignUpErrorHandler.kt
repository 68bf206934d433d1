/*
 * Handles a failed sign-up request. When the HTTP error body parses as a JSON object, it is posted
 * to the shared LiveData through ApiResult.errorMessage and attached to the Sentry scope;
 * otherwise the exception message is attached instead. A Sentry message is captured afterwards,
 * and the throwable is posted as an error result last.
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

//Consumer: HTTP Error
internal class SignUpErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            // The body is read with string(), which consumes it, so it cannot be read again later
            // from this response.
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            liveData.value = ApiResult.errorMessage(jsonObject)
            Sentry.configureScope(SignUpScopeCallback(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(SignUpThrowableCallback(throwable))
        }
        Sentry.captureMessage("Sig up user request failed")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class SignUpThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class SignUpScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
