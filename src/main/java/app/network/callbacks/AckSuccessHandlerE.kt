package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class AckSuccessHandlerE(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Subscription> {
    /**
     * Runs on subscription, so observers see loading before any result arrives.
     */
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.FACTORY.loading()
    }
}
