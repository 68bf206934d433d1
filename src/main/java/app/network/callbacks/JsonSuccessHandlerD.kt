package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/**
 * Posts success with the body as given; a null body passes through.
 */
class JsonSuccessHandlerD(private val liveData: MutableLiveData<ApiResult>) :
    Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.FACTORY.success(jsonObject)
    }
}
