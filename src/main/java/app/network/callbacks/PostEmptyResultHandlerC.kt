/*
 * Sets ApiResult.loading() on the given LiveData whenever it receives a Reactive Streams
 * Subscription, ignoring the subscription itself.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class PostEmptyResultHandlerC(private val result: MutableLiveData<ApiResult>) : Consumer<Subscription> {
    override fun accept(complete: Subscription) {
        result.value = ApiResult.loading()
    }
}
