package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Wraps each JSON body as success for result, without inspection.
 */
class PostJsonResultHandlerC<T>(private val result: w<ApiResult<T>>) : d_2<JsonObject> {
    override fun accept(json: JsonObject) {
        result.n(ApiResult.success(json))
    }
}
