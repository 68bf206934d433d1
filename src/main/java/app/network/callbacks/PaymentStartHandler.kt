/*
 * Sets ApiResult.loading when the payment stream is subscribed to, before any result or error
 * arrives.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

internal class PaymentStartHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<Subscription> {

    override fun accept(t: Subscription) {
        liveData.value = ApiResult.loading()
    }
}
