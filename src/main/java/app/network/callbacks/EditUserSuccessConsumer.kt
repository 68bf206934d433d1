/*
 * Publishes a successful edit-user response as ApiResult.success, passing the JSON through even if
 * it is null. setValue needs the main thread.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

class EditUserSuccessConsumer(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {

    override fun accept(json: JsonObject?) {
        liveData.value = ApiResult.success(json)
    }
}
