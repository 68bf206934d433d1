/*
 * Marks the shared LiveData as loading on each received Subscription; that argument may be null
 * and is ignored.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class EmptyResultConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.loading()
    }
}
