/*
 * Marks the edit-user result as loading the moment the request is subscribed, before any response
 * arrives.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class EditUserLoadingConsumer(val liveData: MutableLiveData<ApiResult>) : Consumer<Subscription> {

    override fun accept(subscription: Subscription) {
        liveData.value = ApiResult.loading()
    }
}
