package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Hands liveData the received JSON wrapped in ApiResult.success.
 */
internal class PayloadSuccessConsumer(private val liveData: w<ApiResult<JsonObject>>) :
    d_2<JsonObject> {

    override fun accept(json: JsonObject) {
        liveData.n(ApiResult.success(json))
    }
}
