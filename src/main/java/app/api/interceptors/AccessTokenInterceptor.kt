package app.api.interceptors

import app.api.ApiConstants
import app.api.entities.ApiServiceHolder
import com.google.gson.JsonObject
import com.cysavio.classes.RalmedexApplication
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.locks.ReentrantLock

/**
 * Adds the stored access token to requests outside the unauthenticated paths below, and on a 403
 * refreshes it once and retries.
 */
class AccessTokenInterceptor(
    private val nodeApiInterfaceServiceHolder: ApiServiceHolder,
    private val storageUtils: StorageUtils
) : Interceptor {
    /**
     * Serialises token refreshes so that concurrent 403s trigger a single refresh call.
     */
    private val lock = ReentrantLock()

    //store the refreshed access token for retries
    private var refreshedAccessToken: String? = null

    private fun retryWithRefreshedToken(chain: Interceptor.Chain): Response {
        //set the current access token to the auth header
        val currentRequest = chain.request().newBuilder()
            .header(
                "Authorization",
                storageUtils.getAccessToken()?: ""
            )
            .build()
        val response = chain.proceed(currentRequest)
        // Only 403 starts a refresh; every other status, including 401, is returned unchanged.
        if (response.code != 403) return response

        //Forbidden - the access token probably expired
        //close current response to release the connection back to the pool
        response.close()
        //ensure only one thread refreshes the access token
        if (lock.tryLock()) {
            try {
                // The result is shared through the field, so a null here also sends threads that
                // were waiting down the logout path.
                refreshedAccessToken = refreshAccessToken()
            } finally {
                lock.unlock()
            }
        } else {
            //wait refresh process to finish
            lock.lock()
            // Taking and then releasing the lock only waits for the refreshing thread to finish;
            // the new token is read from the shared field.
            lock.unlock()
        }


        // Null means the service was not set yet or the refresh call did not succeed.
        return if (refreshedAccessToken == null) {
            //refresh failed - log the user out
            val activity = RalmedexApplication.getInstance()!!
            Utils.logOut(activity)
            // After logout the request is sent again as it was.
            chain.proceed(currentRequest)
        } else {
            //We have received a 403 response but an access token refresh attempt has been
            //made. We will remove all authentication headers and retry the call
            var originalRequest = response.request.newBuilder()
                .removeHeader("Authorization")
            // The token is sent with no scheme prefix, just like on the first attempt.
            originalRequest = originalRequest.addHeader("Authorization", refreshedAccessToken!!)
            chain.proceed(originalRequest.build())
        }
    }

    private fun refreshAccessToken(): String? {
        //call the refresh access token endpoint synchronously
        if (nodeApiInterfaceServiceHolder.getApiService() == null) {
            return null
        }
        val refreshToken = storageUtils.getRefreshToken()
        val body = JsonObject()
        // Refresh body is {"refresh_token": <stored token>}.
        body.addProperty("refresh_token", refreshToken)
        val response =
            nodeApiInterfaceServiceHolder.getApiService()!!.postForString(ApiConstants.TOKEN_URL, body)
                .execute()
        var accessToken: String? = null
        if (response.isSuccessful) {
            val responseString = response.body()
            if (responseString != null) {
                accessToken = responseString.trim()
            }
            // Saved before returning, so later requests pick the new token up from storage.
            storageUtils.saveAccessToken(accessToken!!)
            return accessToken
        }
        return accessToken
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // These paths go out without an Authorization header. /token has to stay in this list, or
        // the refresh call could enter the refresh again on this same thread, since the lock is
        // reentrant.
        when (originalRequest.url.encodedPath) {
            "/currency/get_supported_countries", "/currency/get_supported_currencies", "/token" -> {
                return chain.proceed(originalRequest)
            }
            "/customers/check_verification", "/v1/check_verification" -> {
                return chain.proceed(originalRequest)
            }
            "/customers/request_verification", "/v1/sign_up_check" -> {
                return chain.proceed(originalRequest)
            }
            "/logout" -> {
                return chain.proceed(originalRequest)
            }
            "/v1/call_verification","/v1/cancel_verification","/v1/forgot_pass","/v1/request_verification" -> {
                return chain.proceed(originalRequest)
            }
            "/v1/sign_in" -> {
                return chain.proceed(originalRequest)
            }
            "/v1/sign_up_submit" -> {
                return chain.proceed(originalRequest)
            }

        }

        // Every other path gets the token and the single retry after a 403.
        return retryWithRefreshedToken(chain)
    }

}
