package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Consumer which takes a result from the call and updates [liveData] accordingly.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class JsonResultConsumer4(
    private val liveData: w<ApiResult<JsonObject>>
) : d_2<JsonObject> {
    override fun accept(response: JsonObject) {
        // Every emitted body is forwarded as a success result, with no checks on its contents.
        liveData.n(ApiResult.success(response))
    }
}
