package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

/**
 * Consumer which signals the start of an API call.
 *
 * @param [liveData] the LiveData to notify of the API call start
 */
class LoadingSignalConsumer4(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<Subscription> {
    override fun accept(t: Subscription) {
        // The Subscription argument is ignored; each call emits a fresh loading result.
        liveData.value = ApiResult.loading()
    }
}
