package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/**
 * Consumer which takes a errors from the call and updates [liveData] accordingly.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class ApiErrorConsumer(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Forwards every throwable as is, without reading an error body or reporting to Sentry.
        liveData.value = ApiResult.error(throwable)
    }
}
