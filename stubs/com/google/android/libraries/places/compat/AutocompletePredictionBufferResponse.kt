// Stands in for the autocomplete result of the Places compat library (not served here; see
// GeoDataClient): a data buffer, so DataBufferUtils.freezeAndClose can copy it out.
package com.google.android.libraries.places.compat

class AutocompletePredictionBufferResponse(items: List<AutocompletePrediction>) :
    ListDataBuffer<AutocompletePrediction>(items)
