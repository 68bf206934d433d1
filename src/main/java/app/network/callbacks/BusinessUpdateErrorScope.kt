/*
 * Sentry scope callback that stores the exception message as the "Response" context when no error
 * body was parsed.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class BusinessUpdateErrorScope(private val error: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", error.message.toString())
    }
}
