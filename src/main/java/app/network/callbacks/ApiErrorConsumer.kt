package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Consumer which takes a errors from the call and updates [liveData] accordingly.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class ApiErrorConsumer(
    private val liveData: w<ApiResult<JsonObject>>
) : d_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // Forwards every throwable as is, without reading an error body or reporting to Sentry.
        liveData.n(ApiResult.error(throwable))
    }
}
