/*
 * Publishes ApiResult.loading on the wrapped MutableLiveData when called with a Subscription,
 * which it ignores, so observers can show progress.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

internal class OrderHistoryStartConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<Subscription> {

    override fun accept(subscription: Subscription) {
        liveData.value = ApiResult.loading()
    }
}
