/*
 * Ignores the Subscription it receives and writes ApiResult.loading() to the LiveData each time it
 * is invoked.
 */
package app.network.callbacks

import org.reactivestreams.Subscription
import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import io.reactivex.functions.Consumer

class ProgressStateHandler(private val liveData: MutableLiveData<ApiResult>)
    : Consumer<Subscription>{

    override fun accept(t: Subscription?) {
        liveData.value = ApiResult.loading()
    }

}
