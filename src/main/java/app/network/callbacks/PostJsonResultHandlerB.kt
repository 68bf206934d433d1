package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/**
 * Every JSON body goes to result as success, unchecked.
 */
class PostJsonResultHandlerB<T>(private val result: MutableLiveData<ApiResult<T>>) : Consumer<JsonObject> {
    override fun accept(json: JsonObject) {
        result.value = ApiResult.success(json)
    }
}
