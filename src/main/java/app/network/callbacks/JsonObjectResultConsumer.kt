/*
 * Converts each received JSON object into a success result on the shared LiveData; because it sets
 * value directly, it must run on the main thread.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class JsonObjectResultConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
