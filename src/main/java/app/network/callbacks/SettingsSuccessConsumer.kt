package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

internal class SettingsSuccessConsumer(private val liveData: w<ApiResult<JsonObject>>) :
    d_2<JsonObject> {

    /**
     * Hands liveData the received JSON wrapped in ApiResult.success.
     */
    override fun accept(json: JsonObject) {
        liveData.n(ApiResult.success(json))
    }
}
