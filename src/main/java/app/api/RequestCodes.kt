package app.api

/**
 * Request codes of the screens started for a result and permission requests, and the cop types
 * the order flow compares a business user's copType with. Also reached as ApiConstants.RequestCodes.
 */
object RequestCodes {
    val hintPickerRequestCode: Int = ApiConstants.code2001

    fun getHintRequestCode(): Int = hintPickerRequestCode

    fun accountPermission(): Int = ApiConstants.code2002

    fun freightRequestCode(): Int = ApiConstants.code3001

    fun recipientCopType(): Int = ApiConstants.code36

    fun getFREIGHT(): Int = ApiConstants.code8
}
