/*
 * Reports a failed rider-position request to Sentry and posts the throwable to the shared LiveData
 * as an error result. It tries to read the HTTP error body as a JSON object for
 * ParentOrderResponseScope. Any exception on that path, including the cast of a non-HTTP
 * throwable, switches to ThrowableScopeCallback, which stores the exception message.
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
internal class RiderPositionErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            Sentry.configureScope(ParentOrderResponseScope(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(ThrowableScopeCallback(throwable))
        }
        Sentry.captureMessage("Get rider last position request failed")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class ThrowableScopeCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            // A null message becomes the text "null" here, through Kotlin's toString on a nullable
            // value.
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
}
