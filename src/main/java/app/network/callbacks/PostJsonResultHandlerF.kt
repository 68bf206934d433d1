package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * Every JSON body reaches result as success, contents untouched.
 */
class PostJsonResultHandlerF<T>(private val result: w<ApiResult<T>>) : d_2<JsonObject> {
    override fun accept(json: JsonObject) {
        result.n(ApiResult.success(json))
    }
}
