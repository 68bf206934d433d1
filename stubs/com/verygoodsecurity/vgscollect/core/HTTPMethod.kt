// Stands in for the card-vault SDK's HTTPMethod (the SDK is not served here): the method of a vault
// request. The stand-in's collector always POSTs.
package com.verygoodsecurity.vgscollect.core

enum class HTTPMethod {
    POST
}
