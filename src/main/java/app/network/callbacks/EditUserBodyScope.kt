/*
 * Attaches the response JSON to a Sentry scope under the "Response" context key.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

class EditUserBodyScope(private val json: JsonObject) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", json)
    }
}
