package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

internal class CardStartConsumer<T>(private val liveData: w<ApiResult<T>>) : d_2<c_2> {

    /**
     * Passes ApiResult.loading() to liveData without reading the subscription argument.
     */
    override fun accept(subscription: c_2) {
        liveData.n(ApiResult.loading())
    }
}
