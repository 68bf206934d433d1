// Stands in for the card-vault SDK's VGSResponse (the SDK is not served here): the vault's reply,
// or a local error, with its text in body and the HTTP status (or an error code) in code.
package com.verygoodsecurity.vgscollect.core.model.network

sealed class VGSResponse(val body: String?, val code: Int) {
    class SuccessResponse(body: String?, code: Int) : VGSResponse(body, code)

    class ErrorResponse(body: String? = null, code: Int = -1) : VGSResponse(body, code)
}
