package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonParser

import h.c.s.d_2

import io.sentry.Sentry

import retrofit2.HttpException

class FreightParentOrderErrorHandler<T>(private val liveData: w<ApiResult<T>>) : d_2<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // Throwables that are not HttpException skip errorMessage and receive only
            // ApiResult.error.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // Get the responseBody object
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Sent only for a body that parsed as a JSON object; ApiResult.error still follows at
            // the end of accept.
            liveData.n(ApiResult.errorMessage(jsonObject))
            // Set scope context
            Sentry.configureScope(FreightParentOrderResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(FreightParentOrderMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Get freight parent order information request failed")
        liveData.n(ApiResult.error(t))
    }
}
