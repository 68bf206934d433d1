/*
 * Scope callback storing a throwable's message, or "null" when absent, as the "Response" context.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class ErrorThrowableScope(
    private val throwable: Throwable
) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", throwable.message.toString())
    }
}
