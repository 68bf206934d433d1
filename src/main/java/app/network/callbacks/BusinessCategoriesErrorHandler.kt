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

internal class BusinessCategoriesErrorHandler(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            // A cast or parse failure skips the parsed-error emission. Sentry then gets only the
            // throwable's message.
            val httpException = throwable as h_2
            val errorBody = httpException.b()?.d()?.s()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.n(ApiResult.error(asJsonObject))
            Sentry.configureScope(BusinessCategoriesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(BusinessCategoriesErrorScope(throwable))
        }
        Sentry.captureMessage("Failed to load your business categories")
        // This runs on every path, after any parsed body, so observers always end with the
        // throwable result.
        liveData.n(ApiResult.error(throwable))
    }

    private class BusinessCategoriesResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class BusinessCategoriesErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
