package vgs.collect.core

import android.os.AsyncTask
import app.vgs.collect.core.request.RequestData
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse as VgsResponse

/**
 * Runs one vault request off the main thread, then hands the reply to every listener on the main
 * thread.
 */
class VgsRequestTask(
    private val listeners: List<VgsCollectResponseListener>,
    private val call: (RequestData?) -> VgsResponse
) : AsyncTask<RequestData, Void, VgsResponse>() {

    override fun doInBackground(vararg params: RequestData?): VgsResponse = call(params.firstOrNull())

    override fun onPostExecute(result: VgsResponse) {
        listeners.forEach { it.onResponse(result) }
    }
}
