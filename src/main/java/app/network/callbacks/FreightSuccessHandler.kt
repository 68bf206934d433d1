package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonObject

import h.c.s.d_2

class FreightSuccessHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<JsonObject>{

    override fun accept(t: JsonObject?) {
        // Passes the body, even when it is null, straight into ApiResult.success.
        liveData.n(ApiResult.success(t))
    }

}
