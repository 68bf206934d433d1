package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

internal class RequestLoadingHandler(private val liveData: w<ApiResult>) : d_2<c_2> {

    /**
     * Only the start matters here; the argument itself is ignored.
     */
    override fun accept(t: c_2) {
        liveData.n(ApiResult.loading())
    }
}
