/*
 * Reports a failed charge-saved-card request. It tries to read the HTTP error body as a JSON
 * object and set it as the Sentry "Response" context, and falls back to the exception's message if
 * that fails. Either way it then captures one Sentry message and sets ApiResult.error on the
 * LiveData it was given.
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

class ChargeSavedCardErrorHandler(private val result: MutableLiveData<ApiResult>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        try {
            val response = error as HttpException
            // With no error body this becomes the text "null", which parses to JsonNull, so
            // asJsonObject throws and the catch branch records the exception message instead.
            val errorString = response.response()?.errorBody()?.string().toString()
            val jelement = JsonParser().parse(errorString)
            val jobject = jelement.asJsonObject;
            Sentry.configureScope(OtpResponseScope(jobject))
        } catch (e: Exception) {
            Sentry.configureScope(ChargeSavedCardErrorScope(error))
        }

        Sentry.captureMessage("Charge saved card request failed")
        result.value = ApiResult.error(error)
    }

    class OtpResponseScope(private val json: JsonObject) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", json)
        }
    }

    class ChargeSavedCardErrorScope(private val error: Throwable) : ScopeCallback {
        override fun run(currentScope: Scope) {
            currentScope.setContexts("Response", error.message.toString())
        }
    }
}
