/*
 * Exception whose message defaults to the app's generic error string when no message is passed.
 */
package com.cysavio.utilities

import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.RalmedexApplication

class ApiException @JvmOverloads constructor(message: String = RalmedexApplication.appContext.getString(R.string.text_generic_error)) :
    Exception(message)
