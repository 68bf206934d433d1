/*
 * Wraps each JsonObject it receives in ApiResult.success and sets it on the given LiveData,
 * replacing the previous value.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

class PostJsonResultHandlerE(private val result: MutableLiveData<ApiResult>) : Consumer<JsonObject> {
    override fun accept(json: JsonObject) {
        result.value = ApiResult.success(json)
    }
}
