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

class PlaceOrderErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    /**
     * errorMessage is always followed by error, so the value left in the LiveData is error.
     */
    override fun accept(t: Throwable) {
        try {
            // Non-HTTP errors fail this cast; missing or non-object bodies fail parsing below.
            val errorBody = (t as HttpException).response()?.errorBody()?.string()
            val jsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.FACTORY.errorMessage(jsonObject)
            Sentry.configureScope(PlaceOrderResponseScope(jsonObject))

        } catch (e: Exception) {
            Sentry.configureScope(PlaceOrderErrorScope(t))
        }

        // The scope is set before this call, so the event carries the Response context.
        Sentry.captureMessage("Place order request failed")
        liveData.value = ApiResult.FACTORY.error(t)
    }

    class PlaceOrderResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class PlaceOrderErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
