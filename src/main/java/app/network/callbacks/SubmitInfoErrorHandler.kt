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

class SubmitInfoErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    /**
     * Active observers get errorMessage and then error; an observer that becomes active later sees
     * only error.
     */
    override fun accept(t: Throwable) {
        try {
            // Non-HTTP errors fail this cast; missing or non-object bodies fail parsing below.
            val errorBody = (t as HttpException).response()?.errorBody()?.string()
            val jsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.FACTORY.errorMessage(jsonObject)
            // configureScope changes the current scope, so Response stays on later events until it
            // is replaced.
            Sentry.configureScope(SubmitInfoResponseScope(jsonObject))

        } catch (e: Exception) {
            Sentry.configureScope(SubmitInfoErrorScope(t))
        }

        Sentry.captureMessage("Submit info request failed")
        liveData.value = ApiResult.FACTORY.error(t)
    }

    class SubmitInfoResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class SubmitInfoErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
