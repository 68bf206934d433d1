/*
 * Sentry scope callback that stores the throwable's message as the "Response" context; a null
 * message becomes the text "null".
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

internal class CancellationReasonsThrowableScope(private val throwable: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", throwable.message.toString())
    }
}
