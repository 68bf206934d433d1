// Stands in for the card-vault SDK's VGSRequest (the SDK is not served here): one submit to the
// vault, its path there, method, extra headers and extra body data.
package com.verygoodsecurity.vgscollect.core.model.network

import com.verygoodsecurity.vgscollect.core.HTTPMethod

class VGSRequest(
    val url: String,
    val method: HTTPMethod,
    val headers: Map<String, String>?,
    val data: Map<String, Any>?
) {
    /**
     * True would leave the bound fields (files) out of the request, neither checked nor sent; the
     * stand-in always checks and sends them.
     */
    val validateFields = false
    val validateFiles = false

    class VGSRequestBuilder {
        private var method = HTTPMethod.POST
        private var path = ""
        private var headers: Map<String, String>? = null
        private var data: Map<String, Any>? = null

        fun setMethod(method: HTTPMethod) = apply { this.method = method }

        fun setPath(path: String) = apply { this.path = path }

        fun setCustomHeader(headers: Map<String, String>) = apply { this.headers = headers }

        fun setCustomData(data: Map<String, Any>) = apply { this.data = data }

        fun build() = VGSRequest(path, method, headers, data)
    }
}
