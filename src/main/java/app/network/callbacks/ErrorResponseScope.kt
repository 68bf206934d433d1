/*
 * Scope callback that stores a JSON object as the Sentry "Response" context when run.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

class ErrorResponseScope(
    private val jsonObject: JsonObject
) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", jsonObject)
    }
}
