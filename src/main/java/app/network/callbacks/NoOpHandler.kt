package app.network.callbacks

import com.google.gson.JsonObject
import h.c.s.d_2

/**
 * A stateless singleton for calls whose successful result needs no handling.
 */
internal object NoOpHandler : d_2<JsonObject> {
    override fun accept(t: JsonObject) {}
}
