package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

class PostEmptyResultHandlerA<T>(private val result: w<ApiResult<T>>) : d_2<c_2> {
    /**
     * Passes loading, not success, to result; the argument is never read.
     */
    override fun accept(complete: c_2) {
        result.n(ApiResult.loading())
    }
}
