/*
 * When run as a scope callback, sets the Sentry "Response" context to a parsed JSON response
 * object.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

internal class FallbackResponseScope(private val response: JsonObject) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", response)
    }
}
