// Stands in for the Facebook SDK's access token: Facebook sign-in is not rebuilt here (see LoginManager).
package com.facebook

class AccessToken(val token: String, val userId: String)
