/*
 * Reports a failed business-industries request to the LiveData and to Sentry. A JSON-object error
 * body from an HttpException is emitted through ApiResult.errorMessage and stored as the
 * "Response" context. For any other throwable, or an unparseable body, only the throwable's
 * message is stored. Then the message is captured, and ApiResult.error is set last.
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

internal class BusinessIndustriesErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            val errorBody = httpException.response()?.errorBody()?.string()
            // Fails for a null body (parsed from "null"), for non-JSON text, and for a JSON array
            // or primitive. Each of these goes to the catch.
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(asJsonObject)
            // The scope is configured before captureMessage, so the captured event carries this
            // context.
            Sentry.configureScope(BusinessIndustriesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(BusinessIndustriesErrorScope(throwable))
        }
        Sentry.captureMessage("Get business industries failed")
        // Always set, even after errorMessage, so the error is the last value observers receive.
        liveData.value = ApiResult.error(throwable)
    }

    private class BusinessIndustriesResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class BusinessIndustriesErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
