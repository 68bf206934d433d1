// Stands in for the data buffer the Places compat library's results are (not served here; see
// GeoDataClient): the items are a plain list, and DataBufferUtils.freezeAndClose can copy them out.
package com.google.android.libraries.places.compat

import android.os.Bundle
import com.google.android.gms.common.data.DataBuffer

@Suppress("OVERRIDE_DEPRECATION")
abstract class ListDataBuffer<T>(private val items: List<T>) : DataBuffer<T> {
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
