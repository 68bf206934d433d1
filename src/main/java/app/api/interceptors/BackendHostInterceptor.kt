package app.api.interceptors

import app.api.ApiConstants
import app.vgs.collect.core.client.UrlUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points the app's backend hosts and the card vault's at another server when the `sendyy.backend`
 * setting (a system property such as http://127.0.0.1:8080) is given, keeping path and query.
 * Without the setting every request goes out unchanged.
 */
class BackendHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val backend = System.getProperty(SETTING)?.toHttpUrlOrNull()
        if (backend == null || request.url.host !in HOSTS + vaultHost()) return chain.proceed(request)
        // A path starting "//" (the cancellation fee's) is refused by the stand-in's HTTP server: it gets one slash
        val url = request.url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port)
            .encodedPath(request.url.encodedPath.replace(Regex("^/+"), "/")).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val SETTING = "sendyy.backend"
        private val HOSTS = setOf("auth.courier.example", "auth.app.example")

        /** The card vault's host, as the vault client builds it from the vault id and environment. */
        private fun vaultHost(): String? =
            UrlUtils.buildUrl(ApiConstants.VAULT_ID, ApiConstants.ENVIRONMENT.rawValue).toHttpUrlOrNull()?.host
    }
}
