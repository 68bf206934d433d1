package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

internal class ChatStartConsumer<T>(private val liveData: w<ApiResult<T>>) : d_2<c_2> {

    /**
     * Hands liveData ApiResult.loading(); the subscription argument is not read.
     */
    override fun accept(subscription: c_2) {
        liveData.n(ApiResult.loading())
    }
}
