package app.api

/**
 * Request codes of the screens started for a result and permission requests, and the cop types
 * the order flow compares a business user's copType with. Also reached as ApiConstants.RequestCodes.
 */
object RequestCodes {
    val hintPickerRequestCode: Int = ApiConstants.hintPickerRequestCode

    fun getHintRequestCode(): Int = hintPickerRequestCode

    fun accountPermission(): Int = ApiConstants.accountPermissionRequestCode

    fun freightRequestCode(): Int = ApiConstants.freightRequestCode

    fun recipientCopType(): Int = ApiConstants.recipientCopType

    fun freightCopType(): Int = ApiConstants.freightCopType
}
