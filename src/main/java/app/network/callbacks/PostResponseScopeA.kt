/*
 * Sets a Sentry scope's "Response" context to the given parsed JSON object when the scope callback
 * runs.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

class PostResponseScopeA(private val json: JsonObject) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", json)
    }
}
