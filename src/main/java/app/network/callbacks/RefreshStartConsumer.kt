package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

/**
 * The cast to ApiResult<T> is erased and unchecked at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal class RefreshStartConsumer<T>(private val liveData: w<ApiResult<T>>) : d_2<c_2> {

    override fun accept(subscription: c_2) {
        liveData.n(ApiResult.loading() as ApiResult<T>)
    }
}
