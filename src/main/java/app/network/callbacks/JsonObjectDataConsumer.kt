/*
 * Wraps each received JSON object in ApiResult.success and stores it in the shared LiveData,
 * replacing whatever value it held.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class JsonObjectDataConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
