package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Sentry
import n.h_2

class EditUserErrorConsumer<T>(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as h_2).b()
            val errorMessage = rp?.d()?.s()
            // A failed cast, a missing body, or a body that is not a JSON object throws here, so
            // the catch records the raw error text instead.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.n(ApiResult.errorMessage(json))

            Sentry.configureScope(EditUserBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(EditUserErrorScope(error))
        }

        Sentry.captureMessage("Edit user request failed")
        // This runs on both paths, so a parsed body is followed by this generic error.
        liveData.n(ApiResult.error(error))
    }
}
