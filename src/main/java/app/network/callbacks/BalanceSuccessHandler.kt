/*
 * Sets each balance object the stream emits on the LiveData as an ApiResult success. Setting value
 * this way must happen on the main thread.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class BalanceSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {

    override fun accept(balance: JsonObject) {
        liveData.value = ApiResult.success(balance)
    }
}
