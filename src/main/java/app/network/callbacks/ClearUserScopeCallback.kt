/*
 * Detaches the user from the Sentry scope for later events.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

object ClearUserScopeCallback : ScopeCallback {
    override fun run(scope: Scope) {
        scope.user = null
    }
}
