// Stands in for Account Kit's phone number (Account Kit is a closed sign-in service, not rebuilt here).
package com.facebook.accountkit

class PhoneNumber(val countryCode: String?, val phoneNumber: String?, val countryCodeIso: String?) {
    override fun toString() = "${countryCode.orEmpty()}${phoneNumber.orEmpty()}"
}
