/*
 * Converts each driver update from an org.json object into a Gson JsonObject by reparsing its
 * text. postValue is used so that updates may arrive on background threads.
 */
package app.network.callbacks

import androidx.lifecycle.MutableLiveData
import app.net.callback.JsonCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

class DriverUpdateListener(private val liveData: MutableLiveData<JsonObject>) : JsonCallback {

    override fun onResult(driver: JSONObject?) {
        val json = JsonParser().parse(driver.toString()).asJsonObject
        liveData.postValue(json)
    }
}
