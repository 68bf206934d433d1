package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2
import m.e.c_2

/**
 * Consumer which signals the start of an API call.
 *
 * @param [liveData] the LiveData to notify of the API call start
 */
class LoadingSignalConsumer6(
    private val liveData: w<ApiResult<JsonObject>>
) : d_2<c_2> {
    override fun accept(t: c_2) {
        // The c_2 argument is ignored; each call emits a fresh loading result.
        liveData.n(ApiResult.loading())
    }
}
