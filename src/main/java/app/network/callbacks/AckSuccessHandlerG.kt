package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

/**
 * Runs on subscription, so observers see loading before any result arrives.
 */
class AckSuccessHandlerG(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Subscription> {
    /**
     * Sets the value directly, so this must run on the main thread.
     */
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.FACTORY.loading()
    }
}
