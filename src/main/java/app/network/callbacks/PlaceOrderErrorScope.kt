/*
 * Sentry scope callback that records the exception message as "Response" when the place-order
 * error body cannot be parsed.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class PlaceOrderErrorScope(private val error: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", error.message.toString())
    }
}
