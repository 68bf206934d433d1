/*
 * Puts the LiveData into the loading state as soon as a Subscription is delivered; the
 * Subscription is otherwise ignored.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
class UserPreferencesLoadingConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<Subscription> {
    override fun accept(subscription: Subscription) {
        liveData.value = ApiResult.loading()
    }
}
