package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

internal class PaymentStartHandler(private val liveData: w<ApiResult>) : d_2<c_2> {

    override fun accept(t: c_2) {
        // Any start signal is reported as loading, whatever its argument.
        liveData.n(ApiResult.loading())
    }
}
