/*
 * Reports a failed number-plate lookup. When the error is an HTTP exception whose body parses to a
 * JSON object, that object is published as ApiResult.errorMessage and attached to the Sentry
 * scope. Otherwise, including a failed cast or a body that is not an object, only the exception
 * message goes to Sentry.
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

class FindNumberPlateErrorHandler(private val result: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject

            // This value lasts only until the assignment after the try/catch, which sets
            // ApiResult.error on every path.
            result.value = ApiResult.errorMessage(jobject)
            Sentry.configureScope(FindNumberPlateResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(FindNumberPlateErrorScope(error))
        }

        // Captured after the scope is configured, so the event carries whichever Response context
        // was just set.
        Sentry.captureMessage("Find number plate request failed")
        result.value = ApiResult.error(error)
    }

    class FindNumberPlateResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class FindNumberPlateErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
