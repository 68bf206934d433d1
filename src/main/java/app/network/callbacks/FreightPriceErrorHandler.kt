/*
 * Handles a failed freight price request by first trying to read the HTTP error body as a JSON
 * object for the Sentry report, falling back to the exception message when that fails. It then
 * sends a Sentry message and posts the throwable to the shared LiveData as an error result. The
 * nested ScopeCallbacks carry either form into the Sentry scope under the "Response" context key.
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
internal class FreightPriceErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            // The cast throws for any throwable that is not an HttpException, and that failure is
            // caught below.
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            Sentry.configureScope(FreightPriceScopeCallback(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(FreightPriceThrowableCallback(throwable))
        }
        Sentry.captureMessage("Get freight price request failed")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class FreightPriceThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class FreightPriceScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
