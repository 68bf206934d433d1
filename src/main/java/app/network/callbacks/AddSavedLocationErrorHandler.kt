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

class AddSavedLocationErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    /**
     * errorMessage is always followed by error, so the value left in the LiveData is error.
     */
    override fun accept(t: Throwable) {
        try {
            // A throwable that is not an HttpException fails this cast and falls to the catch.
            val errorBody = (t as HttpException).response()?.errorBody()?.string()
            // A missing body turns into the text "null", which is not a JSON object, so it throws.
            val jsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.FACTORY.errorMessage(jsonObject)
            Sentry.configureScope(AddSavedLocationResponseScope(jsonObject))

        } catch (e: Exception) {
            Sentry.configureScope(AddSavedLocationErrorScope(t))
        }

        // The scope is set before this call, so the event carries the Response context.
        Sentry.captureMessage("Add saved location request failed")
        liveData.value = ApiResult.FACTORY.error(t)
    }

    class AddSavedLocationResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class AddSavedLocationErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
