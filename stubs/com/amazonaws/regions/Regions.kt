// Stands in for the AWS SDK's region names (the AWS Android SDK is not served here, and S3 can't be
// reached; see TransferUtility). Only the region the app names.
package com.amazonaws.regions

enum class Regions(private val regionName: String) {
    EU_WEST_1("eu-west-1");

    fun getName() = regionName

    companion object {
        @JvmStatic
        fun fromName(name: String) = values().firstOrNull { it.regionName == name }
            ?: throw IllegalArgumentException("Cannot create enum from $name value!")
    }
}
