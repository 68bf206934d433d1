/*
 * Outcome states carried by ApiResult, one per FACTORY builder.
 */
package app.api.entities

enum class ResultStatus {
    LOADING, SUCCESS, ERROR, ERRORMESSAGE
}
