/*
 * Handles a failed login request. An HTTP error whose body is a JSON object is published as
 * ApiResult.errorMessage and set as the Sentry "Response" context. Any other error only has its
 * message stored in that context. After either branch it captures a Sentry message and sets
 * ApiResult.error as the final value.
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

class LoginUserErrorHandler(private val result: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            // A null error body yields the string "null", which parses to JsonNull, so
            // asJsonObject throws IllegalStateException and control moves to the catch.
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;

            result.value = ApiResult.errorMessage(jobject)
            Sentry.configureScope(LoginUserResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(LoginUserErrorScope(error))
        }

        Sentry.captureMessage("Login user request failed")
        result.value = ApiResult.error(error)
    }

    class LoginUserResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class LoginUserErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
