package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import h.c.s.d_2

internal class IndustriesSuccessHandler(private val liveData: w<ApiResult>) : d_2<JsonArray> {

    override fun accept(industries: JsonArray) {
        // Consumers read the list under the "industries" key of the success result.
        val data = JsonObject().apply {
            add("industries", industries)
        }
        liveData.n(ApiResult.success(data))
        o.a.a.a("## $data")
    }
}
