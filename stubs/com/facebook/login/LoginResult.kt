// Stands in for the Facebook SDK's login result: Facebook sign-in is not rebuilt here (see LoginManager).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
