/*
 * Publishes each received JsonObject to the LiveData as ApiResult.success, passing a null object
 * through unchanged.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData

import app.api.ApiResult

import com.google.gson.JsonObject

import io.reactivex.functions.Consumer

class SavedLocationSuccessHandler(private val liveData: MutableLiveData<ApiResult>)
    : Consumer<JsonObject>{

    override fun accept(t: JsonObject?) {
        liveData.value = ApiResult.success(t)
    }

}
