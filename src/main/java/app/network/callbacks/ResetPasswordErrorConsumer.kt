/*
 * Handles a failed password reset. The JSON error body, or else the exception message, goes to
 * Sentry as context. Unlike the sibling consumers, no errorMessage result is published, only
 * ApiResult.error.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

class ResetPasswordErrorConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as HttpException).response()
            val errorMessage = rp?.errorBody()?.string()
            // A non-HTTP error or a null or non-object body throws, so the catch attaches the
            // exception message.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject

            Sentry.configureScope(ResetPasswordBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(ResetPasswordErrorScope(error))
        }

        Sentry.captureMessage("Reset password request failed")
        liveData.value = ApiResult.error(error)
    }
}
