/*
 * Handles a failed request by parsing the HTTP error body into a JSON object. It publishes that
 * object as ApiResult.errorMessage and attaches it to Sentry, or attaches only the exception
 * message if the cast or the parse throws. It always finishes by capturing one Sentry message and
 * setting ApiResult.error.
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

class InsufficientFundsErrorHandler(private val result: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;

            // The assignment after the try/catch replaces this with ApiResult.error.
            result.value = ApiResult.errorMessage(jobject)
            Sentry.configureScope(InsufficientFundsResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(InsufficientFundsErrorScope(error))
        }

        // Sentry receives this same text for every error passed in, whatever its status code or
        // body.
        Sentry.captureMessage("You have insufficient funds in your account!")
        result.value = ApiResult.error(error)
    }

    class InsufficientFundsResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class InsufficientFundsErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
