package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import h.c.s.d_2

class ClearStateHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<m.e.c_2>{

    override fun accept(t: m.e.c_2?) {
        // Also yields ApiResult.loading(); the incoming value is never read.
        liveData.n(ApiResult.loading())
    }

}
