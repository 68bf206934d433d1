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

internal class MpesaPaymentErrorHandler(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as h_2
            val errorBody = httpException.b()?.d()?.s()
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            // A non-object JSON body, such as an array, throws here, and the catch records the
            // throwable instead.
            liveData.n(ApiResult.error(asJsonObject))
            Sentry.configureScope(MpesaResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(MpesaErrorScope(throwable))
        }
        Sentry.captureMessage("Process mpesa payment request failed")
        // The throwable result follows any parsed body, so it is the final value emitted.
        liveData.n(ApiResult.error(throwable))
    }

    private class MpesaResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class MpesaErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
