package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonObject

import h.c.s.d_2

class PaymentMethodsSuccessHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<JsonObject>{

    override fun accept(t: JsonObject?) {
        // t is nullable here, and null reaches ApiResult.success as it is.
        liveData.n(ApiResult.success(t))
    }

}
