/*
 * Wraps each industries array under an "industries" key in a new JsonObject and emits it as an
 * ApiResult success.
 */
package app.network.callbacks

import timber.log.Timber
import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class IndustriesSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonArray> {

    override fun accept(industries: JsonArray) {
        val data = JsonObject().apply {
            add("industries", industries)
        }
        liveData.value = ApiResult.success(data)
        // Debug logging of the wrapped object, after it has already been emitted.
        Timber.d("## $data")
    }
}
