/*
 * Reports a failed secondary-running-balance request. An HTTP error with a JSON-object body is
 * published as ApiResult.errorMessage and stored as the Sentry "Response" context. Any other
 * error, or a body that fails to parse into an object, only has its message stored there. A Sentry
 * message and ApiResult.error follow in every case.
 */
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

class SecondaryRunningBalanceErrorHandler(private val result: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            // A missing body becomes the text "null", which parses to JsonNull, so asJsonObject
            // throws and the catch branch runs.
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;

            // Replaced by ApiResult.error after the try/catch, so this is not the final value.
            result.value = ApiResult.errorMessage(jobject)
            Sentry.configureScope(SecondaryRunningBalanceResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(SecondaryRunningBalanceErrorScope(error))
        }

        Sentry.captureMessage("Get secondary running balance request failed")
        result.value = ApiResult.error(error)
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
