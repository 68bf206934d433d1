/*
 * Sentry scope callback that stores the throwable's message as "Response" context; a null message
 * becomes "null".
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

internal class PromoCodesThrowableScope(private val throwable: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        scope.setContexts("Response", throwable.message.toString())
    }
}
