package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

internal class PaymentSuccessConsumer(private val liveData: w<ApiResult<JsonObject>>) :
	d_2<JsonObject> {

	/**
	 * Wraps the received JSON in ApiResult.success and hands it to liveData.
	 */
	override fun accept(json: JsonObject) {
		liveData.n(ApiResult.success(json))
	}
}
