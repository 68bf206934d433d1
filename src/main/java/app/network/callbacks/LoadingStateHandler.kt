package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import h.c.s.d_2

class LoadingStateHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<m.e.c_2>{

    override fun accept(t: m.e.c_2?) {
        // The argument is ignored and may be null; every call yields ApiResult.loading().
        liveData.n(ApiResult.loading())
    }

}
