package app.api

import com.cysavio.utilities.Utils
import vgs.collect.core.Environment

object ApiConstants {
    /**
     * Codes are private vars, exposed only through the read-only getters below.
     */
    private var _code2001: Int = 2001

    private var _code3001: Int = 3001

    private var _code8: Int = 8

    private var _code36: Int = 36

    private var _code2002: Int = 2002

    val TOKEN_URL: String = "https://auth.app.example/v1/".removeSuffix("v1/") + "token"

    val LOGOUT_URL: String = "https://auth.app.example/v1/".removeSuffix("v1/") + "logout"

    val VAULT_ID: String = Utils.vaultId

    val RequestCodes = app.api.RequestCodes

    //sandbox only when the build flavor is the staging flavor
    val ENVIRONMENT: Environment
        get() = if ("liveFlavor" == "stagingFlavor") Environment.SANDBOX else Environment.LIVE

    /**
     * Arguments are inserted without URL encoding, so country must already be safe to place in a
     * query string.
     */
    fun cancellationReasonsUrl(vendorType: Int, orderStatus: Int, country: String): String {
        return "https://auth.app.example/adonis/cancellation-reasons/?platform=customer&vendor_type=$vendorType&order_status=$orderStatus&status=1&country=$country"
    }

    val code36: Int
        get() {
            return _code36
        }

    val code2001: Int
        get() {
            return _code2001
        }

    val code2002: Int
        get() {
            return _code2002
        }

    val code8: Int
        get() {
            return _code8
        }

    val code3001: Int
        get() {
            return _code3001
        }

    /**
     * query is appended as-is after the question mark; a null query becomes the literal text null.
     */
    fun userPreferencesUrl(query: String?): String {
        return "https://auth.app.example/adonis/user-preferences?$query"
    }

    /**
     * copId becomes a path segment unencoded, so it must not contain a slash.
     */
    fun socialMediaApprovalUrl(copId: String): String {
        return "https://auth.app.example/adonis/social-media-approval/$copId"
    }

    fun copUpdateUrl(copId: String): String {
        return "https://auth.app.example/adonis/cop-update/$copId"
    }
}
