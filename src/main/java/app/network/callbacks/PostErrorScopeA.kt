/*
 * Sets a Sentry scope's "Response" context to the error's message, or to the text "null" if it has
 * none.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class PostErrorScopeA(private val error: Throwable) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", error.message.toString())
    }
}
