/*
 * Marks the shared LiveData as loading whenever a Subscription is delivered; the subscription is
 * ignored, so no items are requested here.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class SocialStatusLoadingConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.loading()
    }
}
