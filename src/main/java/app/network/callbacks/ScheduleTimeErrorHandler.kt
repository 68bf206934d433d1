/*
 * Handles a failed schedule-time edit by posting one value to the shared LiveData: either an
 * errorMessage result from the parsed JSON body or an error result holding the throwable. Either
 * way, the matching ScopeCallback puts the body or the exception message into the Sentry
 * "Response" context before captureMessage sends the event.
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
internal class ScheduleTimeErrorHandler(private val liveData: MutableLiveData<ApiResult>): Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        try {
            // A non-HTTP throwable fails this cast, and a body that is missing, malformed or not a
            // JSON object fails the parse; each case lands in the catch.
            val errorBody = (throwable as HttpException).response()?.errorBody()?.string()
            val jsonObject: JsonObject = JsonParser()
                .parse(errorBody.toString())
                .getAsJsonObject()
            // A parsed object body gives liveData its error message; other failures post the error.
            liveData.value = ApiResult.errorMessage(jsonObject)
            Sentry.configureScope(ScheduleTimeScopeCallback(jsonObject))
        } catch (e: Exception) {
            liveData.value = ApiResult.error(throwable!!)
            Sentry.configureScope(ScheduleTimeThrowableCallback(throwable))
        }
        Sentry.captureMessage("Edit schedule time request failed")
    }
    internal class ScheduleTimeThrowableCallback(private val throwable: Throwable?): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", throwable!!.message.toString())
        }
    }
    internal class ScheduleTimeScopeCallback(private val json: JsonObject): ScopeCallback {
        override fun run(scope: Scope) {
            scope.setContexts("Response", json)
        }
    }
}
