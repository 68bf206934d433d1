/*
 * Gathers fixed endpoint addresses, request codes and type codes behind read-only getters. Each
 * Int sits in a private var and is exposed only by its matching getter, so nothing outside this
 * object can change it. The URL builders put their arguments into the path or query with string
 * templates.
 */
package app.api

import com.cysavio.utilities.Utils
import vgs.collect.core.Environment

object ApiConstants {
    private var _hintPickerRequestCode: Int = 2001

    private var _freightRequestCode: Int = 3001

    private var _freightCopType: Int = 8

    private var _recipientCopType: Int = 36

    private var _accountPermissionRequestCode: Int = 2002

    val TOKEN_URL: String = "https://auth.app.example/v1/".removeSuffix("v1/") + "token"

    val LOGOUT_URL: String = "https://auth.app.example/v1/".removeSuffix("v1/") + "logout"

    val VAULT_ID: String = Utils.vaultId

    val RequestCodes = app.api.RequestCodes

    //sandbox only when the build flavor is the staging flavor
    val ENVIRONMENT: Environment
        get() = if ("liveFlavor" == "stagingFlavor") Environment.SANDBOX else Environment.LIVE

    /**
     * Only vendorType, orderStatus and country vary; platform=customer and status=1 are fixed.
     */
    fun cancellationReasonsUrl(vendorType: Int, orderStatus: Int, country: String): String {
        return "https://auth.app.example/adonis/cancellation-reasons/?platform=customer&vendor_type=$vendorType&order_status=$orderStatus&status=1&country=$country"
    }

    val recipientCopType: Int
        get() {
            return _recipientCopType
        }

    val hintPickerRequestCode: Int
        get() {
            return _hintPickerRequestCode
        }

    val accountPermissionRequestCode: Int
        get() {
            return _accountPermissionRequestCode
        }

    val freightCopType: Int
        get() {
            return _freightCopType
        }

    val freightRequestCode: Int
        get() {
            return _freightRequestCode
        }

    fun userPreferencesUrl(query: String?): String {
        return "https://auth.app.example/adonis/user-preferences?$query"
    }

    fun socialMediaApprovalUrl(copId: String): String {
        return "https://auth.app.example/adonis/social-media-approval/$copId"
    }

    fun copUpdateUrl(copId: String): String {
        return "https://auth.app.example/adonis/cop-update/$copId"
    }
}
