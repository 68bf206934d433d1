package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import retrofit2.HttpException

class SecondaryRunningBalanceErrorHandler<T>(private val result: w<ApiResult<T>>) :
    d_2<Throwable> {
    override fun accept(error: Throwable) {
        try {
            // Errors that are not HttpException fail this cast, and the catch records only the
            // error message.
            val response = error as HttpException
            val errorString = response.response()?.errorBody()?.string().toString()
            // A missing body gives the text "null", so asJsonObject throws and control moves to
            // the catch.
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;

            // Sent only when the body is a JSON object; error is still sent to result after the
            // try.
            result.n(ApiResult.errorMessage(jobject))
            Sentry.configureScope(SecondaryRunningBalanceResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(SecondaryRunningBalanceErrorScope(error))
        }

        Sentry.captureMessage("Get secondary running balance request failed")
        result.n(ApiResult.error(error))
    }

    class SecondaryRunningBalanceResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class SecondaryRunningBalanceErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
