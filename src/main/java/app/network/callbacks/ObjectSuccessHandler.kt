/*
 * Emits every JSON object received from the stream, unchanged, as an ApiResult success on the
 * LiveData.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class ObjectSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {

    override fun accept(jsonObject: JsonObject) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
