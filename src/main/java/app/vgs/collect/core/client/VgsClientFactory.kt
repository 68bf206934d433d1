package app.vgs.collect.core.client

import android.content.Context
import app.api.interceptors.BackendHostInterceptor
import okhttp3.OkHttpClient

object VgsClientFactory {
    /**
     * The vault's client goes through the backend-host setting like the app's own calls, so the
     * setting can point the vault at another server.
     */
    fun create(context: Context, baseUrl: String): VgsClient =
        VgsClient(baseUrl, OkHttpClient.Builder().addInterceptor(BackendHostInterceptor()).build())
}
