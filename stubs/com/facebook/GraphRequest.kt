// Stands in for the Facebook SDK's Graph request: Facebook's Graph API is not reachable here. A "me"
// request answers, on the main thread, with the user a test or run put in `users` under the token's user
// id, cut to the requested "fields" (id and name by default); an unknown user answers null.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {
    var parameters = Bundle()

    fun executeAsync() {
        val user = accessToken?.let { users[it.userId] }
        val fields = (parameters.getString("fields") ?: "id,name").split(',')
            .map { it.trim().substringBefore('.').substringBefore('{') }
        val me = user?.let { u -> JSONObject().apply { fields.filter(u::has).forEach { put(it, u.get(it)) } } }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(me, GraphResponse(me)) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    companion object {
        @JvmField
        val users = ConcurrentHashMap<String, JSONObject>()

        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) =
            GraphRequest(accessToken, callback)
    }
}
