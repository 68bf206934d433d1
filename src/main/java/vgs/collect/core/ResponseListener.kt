package vgs.collect.core

import app.vgs.collect.core.request.network.VgsResponse

interface ResponseListener {
    /**
     * This receives network responses and also local validation errors raised by the manager.
     */
    fun onResponse(response: VgsResponse)
}
