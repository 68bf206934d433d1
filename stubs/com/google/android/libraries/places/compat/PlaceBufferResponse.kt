// Stands in for the place-lookup result of the Places compat library (not served here; see GeoDataClient).
package com.google.android.libraries.places.compat

class PlaceBufferResponse(private val places: List<Place>) {
    operator fun get(index: Int): Place = places[index]

    // The places are plain objects here: there is no buffer to free.
    fun release() = Unit
}
