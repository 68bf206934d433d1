/*
 * Sentry scope callback that attaches the parsed place-order error body as the "Response" context.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

class PlaceOrderBodyScope(private val json: JsonObject) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", json)
    }
}
