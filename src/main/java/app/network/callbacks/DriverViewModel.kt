/*
 * Each observeDriver call opens a new MQTTUtils connection that feeds driver updates into its own
 * fresh LiveData. Every connection is kept in a list and closed when the ViewModel is cleared.
 */
package app.network.callbacks

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cysavio.utilities.MQTTUtils

class DriverViewModel(application: Application) : AndroidViewModel(application) {
    private val connections = ArrayList<MQTTUtils>()

    fun observeDriver(): MutableLiveData<JsonObject> {

        val liveData = MutableLiveData<JsonObject>()

        connections.add(MQTTUtils(DriverUpdateListener(liveData)))

        return liveData
    }

    override fun onCleared() {
        connections.forEach { it.close() }
    }
}
