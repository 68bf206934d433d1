package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Sentry
import n.h_2

class ResetPasswordErrorConsumer<T>(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as h_2).b()
            val errorMessage = rp?.d()?.s()
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject

            // Unlike the other error consumers, the parsed body goes only to Sentry and observers
            // get just the generic error.
            Sentry.configureScope(ResetPasswordBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(ResetPasswordErrorScope(error))
        }

        Sentry.captureMessage("Reset password request failed")
        liveData.n(ApiResult.error(error))
    }
}
