/*
 * Switches the shared LiveData to a loading result when handed a Subscription, and ignores the
 * subscription.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class EmptyResponseConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        // LiveData.setValue must run on the main thread, or it throws.
        liveData.value = ApiResult.loading()
    }
}
