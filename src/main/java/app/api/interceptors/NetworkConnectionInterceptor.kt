/*
 * Stops a request before it is sent when Utils.isNetworkConnected reports no connection, so the
 * call fails with NoConnectivityException. NetworkModule registers it first, so the check runs
 * before any other interceptor.
 */
package app.api.interceptors

import com.cysavio.classes.RalmedexApplication
import com.cysavio.utilities.NoConnectivityException
import com.cysavio.utilities.Utils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class NetworkConnectionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!Utils.isNetworkConnected(RalmedexApplication.dependencyGraph)) {
            throw NoConnectivityException()
        }
        var request: Request
        request = chain.request()
        request = request.newBuilder().build()
        return chain.proceed(request)
    }

}
