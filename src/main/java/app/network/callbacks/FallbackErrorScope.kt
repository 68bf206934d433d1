/*
 * Sets the Sentry "Response" context to the throwable's message, or to the text "null" when there
 * is none.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

internal class FallbackErrorScope(private val throwable: Throwable) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", throwable.message.toString())
    }
}
