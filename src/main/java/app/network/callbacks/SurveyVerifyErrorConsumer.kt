/*
 * Handles a failed survey-verification request. It attaches an HttpException's JSON-object error
 * body, or else the throwable's message, as the Sentry "Response" context and captures a Sentry
 * message carrying it. It then publishes error(e); the parsed body never reaches the LiveData.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

internal class SurveyVerifyErrorConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        try {
            ((e as HttpException).response()?.errorBody()?.string()
                .let { JsonParser().parse(it.toString()).asJsonObject }.let {
                    Sentry.configureScope(SurveyVerifyResponseScope(it))
                })
        } catch (ex: Exception) {
            // Non-HTTP errors or bodies that are not a JSON object: report the error message instead
            Sentry.configureScope(SurveyVerifyThrowableScope(e))
        }
        Sentry.captureMessage("Verify user to take survey request failed")
        liveData.value = ApiResult.error(e)
    }
}
