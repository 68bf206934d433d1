package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonParser
import h.c.s.d_2
import io.sentry.Sentry
import n.h_2

class BusinessUpdateErrorConsumer<T>(private val liveData: w<ApiResult>) : d_2<Throwable> {

    override fun accept(error: Throwable) {
        try {
            val rp = (error as h_2).b()
            val errorMessage = rp?.d()?.s()
            // A failed cast, an empty body, or JSON that is not an object throws, and the catch
            // then attaches the raw error text.
            val json = JsonParser().parse(errorMessage.toString()).asJsonObject
            liveData.n(ApiResult.errorMessage(json))

            Sentry.configureScope(BusinessUpdateBodyScope(json))

        } catch (ex: Exception) {
            Sentry.configureScope(BusinessUpdateErrorScope(error))
        }

        Sentry.captureMessage("Update business information failed")
        // This is reached on both paths, so the generic error follows any parsed body.
        liveData.n(ApiResult.error(error))
    }
}
