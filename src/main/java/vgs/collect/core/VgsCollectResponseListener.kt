/*
 * Receives each response from VGSCollect, both server results and locally raised error responses.
 */
package vgs.collect.core

import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse as VgsResponse

interface VgsCollectResponseListener {
    fun onResponse(response: VgsResponse?)
}
