/*
 * Puts each categories array under the "categories" key of a new JsonObject and emits it as an
 * ApiResult success. For example, [a,b] becomes {"categories":[a,b]}.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class CategoriesSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonArray> {

    override fun accept(categories: JsonArray) {
        val data = JsonObject().apply {
            add("categories", categories)
        }
        liveData.value = ApiResult.success(data)
    }
}
