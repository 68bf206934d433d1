/*
 * Reports a failed rating-tags request. It tries to turn the HTTP error body into a JSON object,
 * publish it as ApiResult.errorMessage and attach it to the Sentry scope. If the cast or the parse
 * throws, only the exception message is attached. It then captures a Sentry message and sets
 * ApiResult.error on the LiveData.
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

class RatingTagsErrorHandler(private val result: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject

            // This value lasts only until the assignment after the try/catch, which sets
            // ApiResult.error on every path.
            result.value = ApiResult.errorMessage(jobject)
            Sentry.configureScope(RatingTagsResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(RatingTagsErrorScope(error))
        }

        // Sent after configureScope, so the event includes the Response context from whichever
        // branch ran.
        Sentry.captureMessage("Get rating tags request failed")
        result.value = ApiResult.error(error)
    }

    class RatingTagsResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class RatingTagsErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
