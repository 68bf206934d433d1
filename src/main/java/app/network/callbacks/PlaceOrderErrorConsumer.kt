package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Sentry
import n.h_2

class PlaceOrderErrorConsumer<T>(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as h_2).b()
            val errorMessage = rp?.d()?.s()
            // A cast failure or a body that is not a JSON object falls into the catch, which
            // records only the error text.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.n(ApiResult.errorMessage(json))

            Sentry.configureScope(PlaceOrderBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(PlaceOrderErrorScope(error))
        }

        Sentry.captureMessage("Place freight order request failed")
        // This runs after both paths, so the generic error always comes last.
        liveData.n(ApiResult.error(error))
    }
}
