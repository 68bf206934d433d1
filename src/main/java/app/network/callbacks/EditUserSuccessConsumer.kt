package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

class EditUserSuccessConsumer<T>(private val liveData: w<ApiResult>) : d_2<JsonObject> {

    /**
     * A null json is passed on to success unchanged.
     */
    override fun accept(json: JsonObject?) {
        liveData.n(ApiResult.success(json))
    }
}
