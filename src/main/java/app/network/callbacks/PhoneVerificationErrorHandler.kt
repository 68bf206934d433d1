/*
 * Reports a failed request to Sentry and then posts the throwable to the shared LiveData as an
 * error result. The HTTP error body is attached as JSON when it parses as a JSON object, and the
 * exception message is attached otherwise.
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

//Consumer: HTTP Error
internal class PhoneVerificationErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            // errorBody().string() consumes the body stream, so it can be read only once. A null
            // body becomes the text "null" through toString, which parses to JSON null and makes
            // getAsJsonObject throw into the catch.
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            Sentry.configureScope(PhoneVerificationScopeCallback(jsonObject))
        } catch (e: Exception) {
            Sentry.configureScope(PhoneVerificationThrowableCallback(throwable))
        }
        Sentry.captureMessage("Request phone verification request failed")
        liveData.value = ApiResult.error(throwable!!)
    }
    internal class PhoneVerificationThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class PhoneVerificationScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
