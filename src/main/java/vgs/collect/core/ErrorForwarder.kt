/*
 * Passes errors raised by storage to the owning VGSCollect, which delivers them to its listeners
 * and logs them.
 */
package vgs.collect.core

import app.vgs.collect.core.request.network.VgsError
import app.vgs.collect.core.storage.content.error.ErrorListener

class ErrorForwarder internal constructor(private val owner: VGSCollect) : ErrorListener {
    override fun onError(error: VgsError) {
        VGSCollect.reportError(owner, error)
    }
}
