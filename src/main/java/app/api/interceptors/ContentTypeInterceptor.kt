/*
 * Marks every outgoing request as JSON. addHeader appends the value rather than replacing one
 * already set.
 */
package app.api.interceptors

import okhttp3.Interceptor
import okhttp3.Response

class ContentTypeInterceptor: Interceptor{

    private val contentTypeHeader = "Content-Type"
    private val contentType = "application/json"

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder()
            .addHeader(contentTypeHeader,contentType)
            .build())
    }

}
