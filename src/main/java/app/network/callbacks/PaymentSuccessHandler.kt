/*
 * Passes each payment response object straight to the LiveData as an ApiResult success, on the
 * main thread.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class PaymentSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {

    override fun accept(jsonObject: JsonObject) {
        liveData.value = ApiResult.success(jsonObject)
    }
}
