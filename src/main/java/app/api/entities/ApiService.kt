package app.api.entities

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Flowable
import n.z.f_2
import n.z.n_2
import n.z.o_2
import n.z.y
import retrofit2.Call

/**
 * Each method takes its endpoint at call time, so one interface serves every URL. postForString
 * returns a blocking Call for synchronous use.
 */
interface ApiService {

    @f_2
    fun getJsonObject(@y endpoint: String): Flowable<JsonObject>

    @f_2
    fun getJsonArray(@y endpoint: String): Flowable<JsonArray>

    @o_2
    fun postForString(@y endpoint: String,
                      @n.z.a body: JsonObject): Call<String>

    @o_2
    fun postJsonObject(@y endpoint: String,
                       @n.z.a body: JsonObject): Flowable<JsonObject>

    @o_2
    fun postJsonArray(@y endpoint: String,
                      @n.z.a body: JsonObject): Flowable<JsonArray>

    @n_2
    fun putJsonObject(@y endpoint: String,
                      @n.z.a body: JsonObject): Flowable<JsonObject>
}
