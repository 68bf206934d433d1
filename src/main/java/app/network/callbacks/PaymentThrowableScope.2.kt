package app.network.callbacks

import io.sentry.Scope
import io.sentry.ScopeCallback

class PaymentThrowableScope(private val error: Throwable) : ScopeCallback {

    /**
     * A throwable without a message is recorded as the text "null".
     */
    override fun run(scope: Scope) {
        // set contexts
        scope.setContexts("Response", error.message.toString())

    }

}
