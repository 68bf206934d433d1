/*
 * Publishes each successful JsonObject response as ApiResult.success on the wrapped
 * MutableLiveData, replacing any earlier loading or error value.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class ProfileSuccessConsumer(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<JsonObject> {

    override fun accept(json: JsonObject) {
        liveData.value = ApiResult.success(json)
    }
}
