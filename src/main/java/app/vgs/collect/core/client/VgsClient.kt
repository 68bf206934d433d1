package app.vgs.collect.core.client

import com.google.gson.Gson
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse as VgsResponse
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Talks to one vault: each send is a JSON POST to the vault's address plus the request's path. The
 * session holds body data kept across requests (the manager merges it into each body).
 */
class VgsClient(private val baseUrl: String, private val http: OkHttpClient) {
    private val session = HashMap<String, Any>()

    fun session(): MutableMap<String, Any> = session

    /**
     * [body] is sent as it is: the manager has already merged the request's own [data] and the
     * fields into it. A reply outside 2xx, or no reply, is an error response.
     */
    fun send(path: String, headers: Map<String, String>?, data: Map<String, Any>?, body: Map<String, Any>): VgsResponse {
        val request = Request.Builder()
            .url(baseUrl + path)
            .post(Gson().toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
        headers?.forEach { (name, value) -> request.header(name, value) }
        return try {
            http.newCall(request.build()).execute().use {
                val text = it.body?.string()
                if (it.isSuccessful) VgsResponse.SuccessResponse(text, it.code) else VgsResponse.ErrorResponse(text, it.code)
            }
        } catch (e: IOException) {
            VgsResponse.ErrorResponse(e.message)
        }
    }
}
