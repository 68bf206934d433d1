package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import n.h_2

internal class CurrenciesErrorHandler(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as h_2
            val errorBody = httpException.b()?.d()?.s()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            // This is emitted only if the cast and the parse both succeed. The throwable result
            // below still follows.
            liveData.n(ApiResult.error(asJsonObject))
            Sentry.configureScope(CurrenciesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(CurrenciesErrorScope(throwable))
        }
        // The "Response" key is shared by both scopes, so the context set last is what gets sent.
        Sentry.captureMessage("Get user currencies request failed")
        liveData.n(ApiResult.error(throwable))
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
