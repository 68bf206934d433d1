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

class FreshChatRestoreIdErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    /**
     * errorMessage is always followed by error, so the value left in the LiveData is error.
     */
    override fun accept(t: Throwable) {
        try {
            // The error body can be read only once, so it is read here and nowhere else.
            val errorBody = (t as HttpException).response()?.errorBody()?.string()
            val jsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.FACTORY.errorMessage(jsonObject)
            Sentry.configureScope(FreshChatRestoreIdResponseScope(jsonObject))

        } catch (e: Exception) {
            // Records only the throwable's message; a null message is logged as "null".
            Sentry.configureScope(FreshChatRestoreIdErrorScope(t))
        }

        // The scope is set before this call, so the event carries the Response context.
        Sentry.captureMessage("Get freshChat restore id failed")
        liveData.value = ApiResult.FACTORY.error(t)
    }

    class FreshChatRestoreIdResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class FreshChatRestoreIdErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
