package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import h.c.s.d_2
import m.e.c_2

class EditUserLoadingConsumer<T>(val liveData: w<ApiResult>) : d_2<c_2> {

    /**
     * The subscription value is ignored; only the loading state is signalled.
     */
    override fun accept(subscription: c_2) {
        liveData.n(ApiResult.loading())
    }
}
