/*
 * Marks the LiveData as loading as soon as a subscription is received. Because value is set, this
 * requires the main thread.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

internal class RequestLoadingHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Subscription> {

    override fun accept(t: Subscription) {
        liveData.value = ApiResult.loading()
    }
}
