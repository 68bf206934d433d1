/*
 * Adds a parsed JSON error object to the Sentry scope under the "Response" context key.
 */
package app.network.callbacks

import com.google.gson.JsonObject

import io.sentry.Scope
import io.sentry.ScopeCallback

class FacebookSignUpResponseScope(private val response: JsonObject) : ScopeCallback {

    override fun run(scope: Scope) {
        // set contexts
        scope.setContexts("Response", response)

    }

}
