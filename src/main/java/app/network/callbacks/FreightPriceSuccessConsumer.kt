/*
 * Publishes the received JSON object unchanged as a success result on the shared LiveData; a null
 * object goes to ApiResult.success as is.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
internal class FreightPriceSuccessConsumer(private val liveData: MutableLiveData<ApiResult>): Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject?) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
