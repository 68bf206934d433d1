package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonObject

import h.c.s.d_2

class OrderSuccessHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<JsonObject>{

    override fun accept(t: JsonObject?) {
        // A null body still produces ApiResult.success(null).
        liveData.n(ApiResult.success(t))
    }

}
