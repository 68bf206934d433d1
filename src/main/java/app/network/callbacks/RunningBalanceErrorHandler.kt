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

internal class RunningBalanceErrorHandler(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            // Any throwable that is not h_2 fails this cast and falls to the catch, as does a
            // null, malformed or non-object body.
            val httpException = throwable as h_2
            val errorBody = httpException.b()?.d()?.s()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.n(ApiResult.error(asJsonObject))
            Sentry.configureScope(RunningBalanceResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(RunningBalanceErrorScope(throwable))
        }
        Sentry.captureMessage("Get running  balance request failed")
        // This runs on every path after any parsed body, so the throwable result is the last one
        // emitted.
        liveData.n(ApiResult.error(throwable))
    }

    private class RunningBalanceResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class RunningBalanceErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
