package app.network.callbacks

import org.reactivestreams.Subscription
import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import io.reactivex.functions.Consumer

class ResetStateHandler<T>(private val liveData: MutableLiveData<ApiResult<T>>)
    : Consumer<Subscription>{

    override fun accept(t: Subscription?) {
        // Yields ApiResult.loading(), not a separate reset state; the argument is never read.
        liveData.value = ApiResult.loading()
    }

}
