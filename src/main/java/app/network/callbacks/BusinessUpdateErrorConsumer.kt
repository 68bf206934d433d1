/*
 * Handles a failed business-update call. If the error body can be read as JSON, it is reported to
 * Sentry as context and also published as ApiResult.errorMessage. Otherwise the exception message
 * is attached instead. An error result is published in either case.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

class BusinessUpdateErrorConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as HttpException).response()
            val errorMessage = rp?.errorBody()?.string()
            // A non-HTTP error fails the cast above, and a missing or non-object body fails here.
            // Either way the catch attaches the exception message instead.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(json)
            Sentry.configureScope(BusinessUpdateBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(BusinessUpdateErrorScope(error))
        }

        Sentry.captureMessage("Update business information failed")
        // This runs on every path, so the LiveData always ends up holding ApiResult.error.
        // setValue must be called on the main thread.
        liveData.value = ApiResult.error(error)
    }
}
