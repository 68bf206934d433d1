package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import h.c.s.d_2

class ProgressStateHandler<T>(private val liveData: w<ApiResult<T>>)
    : d_2<m.e.c_2>{

    override fun accept(t: m.e.c_2?) {
        // Same as LoadingStateHandler: the argument is unused and the result is loading().
        liveData.n(ApiResult.loading())
    }

}
