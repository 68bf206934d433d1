/*
 * Maps any throwable from a network call to a user-facing message. An ApiException keeps its own
 * message, and I/O and connectivity failures give the internet-error string. An HTTP error shows
 * the "message" field of its JSON error body. Anything else, including null, gives the generic
 * error string.
 */
package com.cysavio.utilities

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.RalmedexApplication

import java.io.IOException
import java.net.UnknownHostException

import retrofit2.HttpException

object ErrorUtils {
    fun processError(t: Throwable?): String {
        val errorMessage: String
        errorMessage = when (t) {
            is ApiException -> {
                t.message!!
            }
            is IOException -> {
                RalmedexApplication.appContext.getString(R.string.text_internet_error)
            }
            is UnknownHostException -> {
                RalmedexApplication.appContext.getString(R.string.text_internet_error)
            }
            is NoConnectivityException -> {
                RalmedexApplication.appContext.getString(R.string.text_internet_error)
            }
            is HttpException -> {
                // A failure while reading the body falls back to the generic error string. This
                // covers an absent body, non-JSON text, a missing "message" field or one that is
                // not a string.
                try{
                    val errorBody = t.response()?.errorBody()?.string()
                    val elem: JsonElement = JsonParser().parse(errorBody)
                    val obj = elem.asJsonObject
                    val message = obj["message"].asString
                    message
                }catch (ex:Exception){
                    RalmedexApplication.appContext.getString(R.string.text_generic_error)
                }
            }
            else -> {
                RalmedexApplication.appContext.getString(R.string.text_generic_error)
            }
        }
        return errorMessage
    }
}
