/*
 * Retrofit endpoints that each take their address through @Url, so an absolute URL replaces the
 * base URL. Most calls return RxJava Flowables. postForString returns a Call, which token refresh
 * executes synchronously inside the interceptor chain.
 */
package app.api.entities

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @GET
    fun getJsonObject(@Url endpoint: String): Flowable<JsonObject>

    @GET
    fun getJsonArray(@Url endpoint: String): Flowable<JsonArray>

    @POST
    fun postForString(@Url endpoint: String,
                      @Body body: JsonObject): Call<String>

    @POST
    fun postJsonObject(@Url endpoint: String,
                       @Body body: JsonObject): Flowable<JsonObject>

    @POST
    fun postJsonArray(@Url endpoint: String,
                      @Body body: JsonObject): Flowable<JsonArray>

    @PATCH
    fun putJsonObject(@Url endpoint: String,
                      @Body body: JsonObject): Flowable<JsonObject>
}
