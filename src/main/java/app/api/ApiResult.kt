/*
 * Wraps one API outcome as a status plus an optional JSON body or throwable; the FACTORY builders
 * pair each status with its payload.
 */
package app.api

import app.api.entities.ResultStatus
import com.google.gson.JsonObject

class ApiResult {
    /**
     * The JvmName renames keep the generated getters from clashing on the JVM with the explicit
     * getStatus and getJson below.
     */
    @get:JvmName("statusValue")
    val status: ResultStatus
    @get:JvmName("jsonValue")
    val json: JsonObject?
    val throwable: Throwable?

    // The accessor forms that some callers use
    fun getStatus(): ResultStatus = status
    fun getJson(): JsonObject? = json

    constructor(status: ResultStatus,
                json: JsonObject?=null,
                throwable: Throwable?=null) {
        this.status = status
        this.json = json
        this.throwable = throwable
    }

    companion object FACTORY {
        fun loading(): ApiResult {
            return ApiResult(ResultStatus.LOADING)
        }

        fun success(json: JsonObject?): ApiResult {
            return ApiResult(ResultStatus.SUCCESS, json)
        }

        fun errorMessage(json: JsonObject?): ApiResult {
            return ApiResult(ResultStatus.ERRORMESSAGE, json)
        }

        /**
         * Prints the stack trace first, so every error result is also logged.
         */
        fun error(error: Throwable): ApiResult {
            error.printStackTrace()
            return ApiResult(ResultStatus.ERROR, throwable = error)
        }
    }
}
