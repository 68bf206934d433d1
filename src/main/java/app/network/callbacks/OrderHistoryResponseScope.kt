/*
 * Sentry scope callback that stores the parsed error-body JsonObject as the "Response" context on
 * the scope it runs with.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

internal class OrderHistoryResponseScope(private val json: JsonObject) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", json)
    }
}
