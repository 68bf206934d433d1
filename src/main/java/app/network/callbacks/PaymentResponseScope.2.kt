package app.network.callbacks

import com.google.gson.JsonObject

import io.sentry.Scope
import io.sentry.ScopeCallback

class PaymentResponseScope(private val response: JsonObject) : ScopeCallback {

    /**
     * Uses the same "Response" key as PaymentThrowableScope, so one replaces the other.
     */
    override fun run(scope: Scope) {
        // set contexts
        scope.setContexts("Response", response)

    }

}
