package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

internal class ProfileSuccessConsumer(private val liveData: w<ApiResult<JsonObject>>) :
    d_2<JsonObject> {

    /**
     * Wraps the received profile JSON in ApiResult.success for liveData.
     */
    override fun accept(json: JsonObject) {
        liveData.n(ApiResult.success(json))
    }
}
