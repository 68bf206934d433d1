/*
 * Handles a failed place-no-destination-order request. A body that parses as a JSON object is
 * posted to the shared LiveData through ApiResult.errorMessage and attached to the Sentry scope.
 * Any failure while reading it attaches the exception message instead. In both cases a Sentry
 * message is captured and the throwable is then posted as an error result.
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
internal class PlaceNoDestinationOrderErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            liveData.value = ApiResult.errorMessage(jsonObject)
            // Scope callbacks are set before captureMessage so that the "Response" context goes
            // with that event.
            Sentry.configureScope(PlaceOrderScopeCallback(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(PlaceOrderThrowableCallback(throwable))
        }
        Sentry.captureMessage("Place no destination order request failed")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class PlaceOrderThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class PlaceOrderScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
