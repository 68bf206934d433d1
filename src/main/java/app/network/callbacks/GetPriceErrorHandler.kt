/*
 * Reports a failed price request by attaching the parsed JSON error body to the Sentry scope as
 * "Response", or the exception message if reading or parsing throws. It then captures a fixed
 * message and sets ApiResult.error on the shared LiveData, so the parsed body never reaches the
 * LiveData.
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

class GetPriceErrorHandler(private val result: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            // Any Throwable that is not an HttpException fails this cast with ClassCastException
            // and lands in the catch branch.
            val response = error as HttpException
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;
            Sentry.configureScope(GetPriceResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(GetPriceErrorScope(error))
        }

        Sentry.captureMessage("Get price request request failed")
        result.value = ApiResult.error(error)
    }

    class GetPriceResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class GetPriceErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
