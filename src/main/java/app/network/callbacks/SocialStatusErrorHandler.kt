/*
 * Handles a failed social-status request. A JSON object error body goes to the shared LiveData via
 * ApiResult.errorMessage and to the Sentry scope. When the cast, read or parse throws, the Sentry
 * scope gets the exception message instead. A Sentry message is then captured and the throwable is
 * posted as an error result.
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
internal class SocialStatusErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // configureScope changes the current Sentry scope, so the "Response" context set here also
        // stays on later events from that scope.
        try {
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            liveData.value = ApiResult.errorMessage(jsonObject)
            Sentry.configureScope(SocialStatusScopeCallback(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(SocialStatusThrowableCallback(throwable))
        }
        Sentry.captureMessage("Failed to load your social status")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class SocialStatusThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class SocialStatusScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
