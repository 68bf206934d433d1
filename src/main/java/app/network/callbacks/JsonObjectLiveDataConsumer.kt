/*
 * Sets the shared LiveData to a success result built from the incoming JSON object, with no
 * parsing or checks on it.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class JsonObjectLiveDataConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
