/*
 * Sets the shared LiveData to a loading result whenever a Subscription is received; the
 * subscription object itself is never read or used.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class EmptyDataConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.loading()
    }
}
