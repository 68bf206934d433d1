/*
 * Handles a failed edit-user call. If the HTTP error body parses as a JSON object, it is published
 * as ApiResult.errorMessage and attached to Sentry. Otherwise the exception message is attached.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonParser
import io.reactivex.functions.Consumer
import io.sentry.Sentry
import retrofit2.HttpException

class EditUserErrorConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as HttpException).response()
            val errorMessage = rp?.errorBody()?.string()
            // A non-HTTP error fails the cast, and a null or non-object body fails here. Both
            // paths fall through to the catch.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.value = ApiResult.errorMessage(json)
            Sentry.configureScope(EditUserBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(EditUserErrorScope(error))
        }

        Sentry.captureMessage("Edit user request failed")
        // This is reached on every path, so the final LiveData value is always ApiResult.error,
        // set on the main thread.
        liveData.value = ApiResult.error(error)
    }
}
