/*
 * Reports a failed M-Pesa payment request. If the throwable is an HttpException with a JSON-object
 * error body, that body is emitted as an error message and becomes the Sentry "Response" context.
 * Otherwise the throwable's message becomes that context. After this the message is captured, and
 * ApiResult.error is emitted on both paths.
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

internal class MpesaPaymentErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val errorBody = httpException.response()?.errorBody()?.string()
            // A missing body arrives as "null" and parses to JSON null. An array or plain text
            // also fails asJsonObject and moves to the catch.
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(asJsonObject)
            // Configured before captureMessage below, so the payment event includes the response
            // body.
            Sentry.configureScope(MpesaResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(MpesaErrorScope(throwable))
        }
        Sentry.captureMessage("Process mpesa payment request failed")
        // Follows any errorMessage emission, so the final LiveData value is always the error.
        liveData.value = ApiResult.error(throwable)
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
