/*
 * Stores the throwable's message under the "Response" context; a null message becomes the text
 * "null".
 */
package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class SurveyVerifyThrowableScope(private val throwable: Throwable) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", throwable.message.toString())
    }
}
