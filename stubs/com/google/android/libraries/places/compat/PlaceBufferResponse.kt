// Stands in for the place-lookup result of the Places compat library (not served here; see
// GeoDataClient): a data buffer, so DataBufferUtils.freezeAndClose can copy it out.
package com.google.android.libraries.places.compat

class PlaceBufferResponse(places: List<Place>) : ListDataBuffer<Place>(places)
