package app.network.callbacks

import androidx.lifecycle.w

import app.api.ApiResult

import com.google.gson.JsonParser

import h.c.s.d_2

import io.sentry.Sentry

import retrofit2.HttpException

class EditOrderErrorHandler<T>(private val liveData: w<ApiResult<T>>) : d_2<Throwable> {

    override fun accept(t: Throwable) {

        try {
            // A throwable that is not an HttpException skips errorMessage and receives only
            // ApiResult.error.
            val responseBody = (t as HttpException).response()?.errorBody()?.string()
            // Get the responseBody object
            val jsonObject = JsonParser().parse(responseBody.toString()).asJsonObject
            // Reached only when the body parsed; liveData then also receives ApiResult.error at
            // the end of accept.
            liveData.n(ApiResult.errorMessage(jsonObject))
            // Set scope context
            Sentry.configureScope(EditOrderResponseScope(jsonObject))
        } catch (e: Exception) {
            // Set scope context
            Sentry.configureScope(EditOrderMessageScope(t))
        }

        // capture message
        Sentry.captureMessage("Edit order request failed")
        liveData.n(ApiResult.error(t))
    }
}
