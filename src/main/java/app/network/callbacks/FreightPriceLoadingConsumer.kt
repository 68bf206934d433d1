/*
 * Puts the shared LiveData into a loading result each time a Subscription arrives; the
 * subscription is not stored, requested from or cancelled.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class FreightPriceLoadingConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.loading()
    }
}
