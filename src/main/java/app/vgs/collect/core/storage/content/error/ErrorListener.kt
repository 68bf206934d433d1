/*
 * Receives the VgsError that stopped a submit, one call per error.
 */
package app.vgs.collect.core.storage.content.error

import app.vgs.collect.core.request.network.VgsError

interface ErrorListener {
    fun onError(error: VgsError)
}
