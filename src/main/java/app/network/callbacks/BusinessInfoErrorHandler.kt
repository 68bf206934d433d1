/*
 * Reports a failed business-information update to Sentry and publishes ApiResult.error(throwable)
 * to the LiveData as its final value. An HTTP failure whose error body is a JSON object first
 * posts that object as an error message and sets it as the "Response" context; any other failure
 * sets only the throwable's message as that context.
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

class BusinessInfoErrorHandler(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val response = httpException.response()
            // A missing response or body becomes the text "null", which parses to JSON null, so
            // asJsonObject throws and the catch branch runs instead.
            val error = JsonParser().parse(response?.errorBody()?.string().toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(error)
            Sentry.configureScope(BusinessInfoResponseScope(error))
        } catch (e: Exception) {
            Sentry.configureScope(BusinessInfoThrowableScope(throwable))
        }
        Sentry.captureMessage("Update business information failed")
        liveData.value = ApiResult.error(throwable)
    }

    class BusinessInfoResponseScope(private val jsonObject: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", jsonObject)
        }
    }

    class BusinessInfoThrowableScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
