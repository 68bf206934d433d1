/*
 * Attaches a Gson JSON response to a Sentry scope under the "Response" context.
 */
package com.cysavio.view.fragments

import com.google.gson.JsonObject
import io.sentry.Scope
import io.sentry.ScopeCallback

internal class OrderResponseScopeCallback(
    private val response: JsonObject
) : ScopeCallback {
    override fun run(scope: Scope) {
        scope.setContexts("Response", response)
    }
}
