/*
 * Each successful JSON response becomes a success result on the given LiveData, replacing any
 * value set before.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

//Consumer: HTTP Success
class SavedCardsSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {
    override fun accept(jsonObject: JsonObject) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
