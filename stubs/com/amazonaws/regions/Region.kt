// Stands in for the AWS SDK's region (not served here; see TransferUtility).
package com.amazonaws.regions

class Region private constructor(val name: String) {
    companion object {
        @JvmStatic
        fun getRegion(name: String) = Region(Regions.fromName(name).getName())

        @JvmStatic
        fun getRegion(region: Regions) = Region(region.getName())
    }
}
