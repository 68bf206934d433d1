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

internal class CurrenciesErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val errorBody = httpException.response()?.errorBody()?.string()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            // This is emitted only if the cast and the parse both succeed. The throwable result
            // below still follows.
            liveData.value = ApiResult.errorMessage(asJsonObject)
            Sentry.configureScope(CurrenciesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(CurrenciesErrorScope(throwable))
        }
        // The "Response" key is shared by both scopes, so the context set last is what gets sent.
        Sentry.captureMessage("Get user currencies request failed")
        liveData.value = ApiResult.error(throwable)
    }

    private class CurrenciesResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class CurrenciesErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
