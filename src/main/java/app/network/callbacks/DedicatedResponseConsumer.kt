/*
 * Publishes a successful JSON array response to the shared LiveData as a success result, after
 * passing it through Utils.formatDedicatedResponseJson.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonArray
import com.cysavio.utilities.Utils
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class DedicatedResponseConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonArray> {
    override fun accept(jsonArray: JsonArray?) {
        liveData.value = ApiResult.success(Utils.formatDedicatedResponseJson(jsonArray!!))
    }
}
