/*
 * Sets the shared LiveData to ApiResult.loading() each time it is given a Subscription, and leaves
 * the subscription untouched.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

//Consumer: Subscription started, set loading state
internal class SignUpLoadingConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<Subscription> {
    override fun accept(subscription: Subscription?) {
        liveData.value = ApiResult.loading()
    }
}
