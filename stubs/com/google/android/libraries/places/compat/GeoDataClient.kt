// Stands in for the geo-data client of the Places compat library: places-compat is not served here and
// Google's Places service can't be reached. It answers from the places a test or run adds to `places`:
// suggestions are the places whose name or address contains the query (the bounds, if given, only bias:
// those inside them come first), and a lookup by id finds the place with that id.
package com.google.android.libraries.places.compat

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

class GeoDataClient internal constructor() {

    fun getAutocompletePredictions(
        query: String?,
        bounds: LatLngBounds?,
        filter: AutocompleteFilter?
    ): Task<AutocompletePredictionBufferResponse> {
        val q = query.orEmpty().trim()
        val found = places.filter {
            q.isNotEmpty() && (it.name.contains(q, true) || it.address?.contains(q, true) == true)
        }.sortedBy { bounds != null && !bounds.contains(it.latLng) }
        return Tasks.forResult(AutocompletePredictionBufferResponse(found.map {
            AutocompletePrediction(it.id, it.name, it.address ?: "", q)
        }))
    }

    fun getPlaceById(vararg placeIds: String): Task<PlaceBufferResponse> =
        Tasks.forResult(PlaceBufferResponse(placeIds.mapNotNull { id -> places.find { it.id == id } }))

    companion object {
        @JvmField
        val places = CopyOnWriteArrayList<Place>()
    }
}
