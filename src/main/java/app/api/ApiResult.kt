package app.api

import app.api.entities.ResultStatus
import com.google.gson.JsonObject

/**
 * Holds one request outcome: json is set for SUCCESS and ERRORMESSAGE, throwable only for ERROR,
 * and LOADING carries neither.
 */
class ApiResult {
    val status: ResultStatus
    val json: JsonObject?
    val throwable: Throwable?

    constructor(status: ResultStatus,
                json: JsonObject?=null,
                throwable: Throwable?=null) {
        this.status = status
        this.json = json
        this.throwable = throwable
    }

    companion object Factory {
        fun loading(): ApiResult {
            return ApiResult(ResultStatus.LOADING)
        }

        fun success(json: JsonObject?): ApiResult {
            return ApiResult(ResultStatus.SUCCESS, json)
        }

        fun errorMessage(json: JsonObject?): ApiResult {
            return ApiResult(ResultStatus.ERRORMESSAGE, json)
        }

        fun error(error: Throwable): ApiResult {
            // Building an error result also prints its stack trace.
            error.printStackTrace()
            return ApiResult(ResultStatus.ERROR, throwable = error)
        }
    }
}
