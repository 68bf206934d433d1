/*
 * Turns a failed business-categories request into LiveData updates and a Sentry report. If the
 * HTTP error body parses as a JSON object, it is emitted as an error message and attached as the
 * Sentry "Response" context. Otherwise the throwable's message is attached instead. On both paths
 * the message is then captured, and ApiResult.error becomes the final LiveData value.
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

internal class BusinessCategoriesErrorHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        try {
            val httpException = throwable as HttpException
            // string() reads and consumes the response body, so the body can only be read once
            // here.
            val errorBody = httpException.response()?.errorBody()?.string()
            // A missing body becomes the text "null", which parses to JSON null. asJsonObject then
            // throws, and control moves to the catch.
            val asJsonObject = JsonParser().parse(errorBody.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(asJsonObject)
            Sentry.configureScope(BusinessCategoriesResponseScope(asJsonObject))
        } catch (exception: Exception) {
            Sentry.configureScope(BusinessCategoriesErrorScope(throwable))
        }
        Sentry.captureMessage("Failed to load your business categories")
        // This runs after any errorMessage was set, so observers see the parsed body first and
        // then this error, which remains as the current value.
        liveData.value = ApiResult.error(throwable)
    }

    private class BusinessCategoriesResponseScope(private val response: JsonObject) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", response)
        }
    }

    private class BusinessCategoriesErrorScope(private val throwable: Throwable) : ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable.message.toString())
        }
    }
}
