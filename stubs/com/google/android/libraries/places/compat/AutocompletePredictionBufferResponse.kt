// Stands in for the autocomplete result of the Places compat library (not served here; see
// GeoDataClient): a data buffer, so DataBufferUtils.freezeAndClose can copy it out.
package com.google.android.libraries.places.compat

import android.os.Bundle
import com.google.android.gms.common.data.DataBuffer

@Suppress("OVERRIDE_DEPRECATION")
class AutocompletePredictionBufferResponse(private val items: List<AutocompletePrediction>) :
    DataBuffer<AutocompletePrediction> {
    private var closed = false

    override fun getCount() = items.size

    override fun get(index: Int) = items[index]

    override fun getMetadata(): Bundle = Bundle.EMPTY

    override fun close() = release()

    override fun isClosed() = closed

    override fun iterator() = items.toMutableList().iterator()

    override fun singleRefIterator() = iterator()

    override fun release() {
        closed = true
    }
}
