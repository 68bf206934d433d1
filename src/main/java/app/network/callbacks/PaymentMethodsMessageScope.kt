/*
 * Adds a throwable's message to the Sentry scope under "Response", writing "null" when the message
 * is null.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class PaymentMethodsMessageScope(private val error: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        // set contexts
        scope.setContexts("Response", error.message.toString())

    }

}
