// Stands in for the entry point of the Places compat library (not served here; see GeoDataClient).
package com.google.android.libraries.places.compat

import android.content.Context

object Places {
    @JvmStatic
    fun getGeoDataClient(context: Context) = GeoDataClient()
}
