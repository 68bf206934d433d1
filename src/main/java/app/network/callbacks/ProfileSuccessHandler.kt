package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonObject
import h.c.s.d_2

internal class ProfileSuccessHandler(private val liveData: w<ApiResult>) : d_2<JsonObject> {

    override fun accept(profile: JsonObject) {
        // The profile object is passed through as the success payload.
        liveData.n(ApiResult.success(profile))
    }
}
