// Stands in for the Facebook SDK's error type: Facebook sign-in is not rebuilt here (see LoginManager).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
