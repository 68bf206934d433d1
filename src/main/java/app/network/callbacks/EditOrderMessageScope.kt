/*
 * Adds the failed request's throwable message to the Sentry scope under the "Response" context
 * key.
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class EditOrderMessageScope(private val error: Throwable) : ScopeCallback {

    override fun run(scope: Scope) {
        // set contexts
        scope.setContexts("Response", error.message.toString())

    }

}
