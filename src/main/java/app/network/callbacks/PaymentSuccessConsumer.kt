/*
 * Publishes each successful JsonObject response as ApiResult.success on the wrapped
 * MutableLiveData, replacing earlier loading or error values.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class PaymentSuccessConsumer(private val liveData: MutableLiveData<ApiResult>) :
	Consumer<JsonObject> {

	override fun accept(json: JsonObject) {
		liveData.value = ApiResult.success(json)
	}
}
