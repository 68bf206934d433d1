// Stands in for a Place of the Places compat library (places-compat is not served here). A place is what
// a test or run gives GeoDataClient; the app reads its name, position and locale.
package com.google.android.libraries.places.compat

import com.google.android.gms.common.data.Freezable
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

class Place(
    val id: String,
    val name: CharSequence,
    val latLng: LatLng,
    val address: CharSequence? = null,
    val locale: Locale = Locale.getDefault()
) : Freezable<Place> {

    override fun freeze() = this

    override fun isDataValid() = true
}
