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

internal class BusinessIndustriesErrorHandler(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as h_2
            val errorBody = httpException.b()?.d()?.s()
            // A missing body becomes the string "null", which parses to JSON null. asJsonObject
            // then throws, and the catch path runs instead.
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.n(ApiResult.error(asJsonObject))
            Sentry.configureScope(BusinessIndustriesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(BusinessIndustriesErrorScope(throwable))
        }
        // The scope is set before capturing so that this message carries the "Response" context.
        Sentry.captureMessage("Get business industries failed")
        liveData.n(ApiResult.error(throwable))
    }

    private class BusinessIndustriesResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class BusinessIndustriesErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
