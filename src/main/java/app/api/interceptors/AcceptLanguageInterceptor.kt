/*
 * Adds an Accept-Language header to every request, holding the current Lingver locale as text, for
 * example en_US.
 */
package app.api.interceptors

import com.yariksoffice.lingver.Lingver
import okhttp3.Interceptor
import okhttp3.Response

class AcceptLanguageInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        request.addHeader("Accept-Language",Lingver.getInstance().getLocale().toString())
        return chain.proceed(request.build())
    }
}
