/*
 * Stores a success result for every incoming JSON object in the shared LiveData, where each later
 * value overwrites the earlier one.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class JsonObjectResponseConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
