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

class EditInstructionsErrorHandler(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {
    /**
     * Only error is posted here; the parsed body goes to Sentry and never to observers.
     */
    override fun accept(t: Throwable) {
        try {
            // A throwable that is not an HttpException fails this cast and falls to the catch.
            val errorBody = (t as HttpException).response()?.errorBody()?.string()
            // A missing body turns into the text "null", which is not a JSON object, so it throws.
            val jsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            Sentry.configureScope(EditInstructionsResponseScope(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(EditInstructionsErrorScope(t))
        }

        Sentry.captureMessage("Edit instructions request failed")
        liveData.value = ApiResult.FACTORY.error(t)
    }

    class EditInstructionsResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class EditInstructionsErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
