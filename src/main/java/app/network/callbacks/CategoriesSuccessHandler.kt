package app.network.callbacks

import androidx.lifecycle.w
import app.api.ApiResult
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import h.c.s.d_2

internal class CategoriesSuccessHandler(private val liveData: w<ApiResult>) : d_2<JsonArray> {

    override fun accept(categories: JsonArray) {
        // Consumers read the list under the "categories" key of the success result.
        val data = JsonObject().apply {
            add("categories", categories)
        }
        liveData.n(ApiResult.success(data))
    }
}
