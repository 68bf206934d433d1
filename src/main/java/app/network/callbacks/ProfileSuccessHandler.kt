/*
 * Emits each profile object received as an ApiResult success on the LiveData, with no change to
 * its content.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.api.ApiResult
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal class ProfileSuccessHandler(private val liveData: MutableLiveData<ApiResult>) : Consumer<JsonObject> {

    override fun accept(profile: JsonObject) {
        liveData.value = ApiResult.success(profile)
    }
}
