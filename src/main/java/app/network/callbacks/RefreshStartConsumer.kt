package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

/**
 * The cast to ApiResult is erased and unchecked at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal class RefreshStartConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Subscription> {

    override fun accept(subscription: Subscription) {
        liveData.value = ApiResult.loading() as ApiResult
    }
}
