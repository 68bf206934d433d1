package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/**
 * Consumer which takes a result from the call and updates [liveData] accordingly.
 *
 * @param [liveData] the LiveData to notify of API call results
 */
class JsonResultConsumer(
    private val liveData: MutableLiveData<ApiResult>
) : Consumer<JsonObject> {
    override fun accept(response: JsonObject) {
        // Every emitted body is forwarded as a success result, with no checks on its contents.
        liveData.value = ApiResult.success(response)
    }
}
