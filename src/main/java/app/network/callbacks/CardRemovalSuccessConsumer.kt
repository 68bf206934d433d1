package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Passes the received JSON to liveData inside ApiResult.success.
 */
internal class CardRemovalSuccessConsumer(private val liveData: w<ApiResult<JsonObject>>) :
    d_2<JsonObject> {

    override fun accept(json: JsonObject) {
        liveData.n(ApiResult.success(json))
    }
}
