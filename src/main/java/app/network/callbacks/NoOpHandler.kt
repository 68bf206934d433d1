/*
 * A single shared consumer that ignores every JSON object passed to it.
 */
package app.network.callbacks

import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

internal object NoOpHandler : Consumer<JsonObject> {
    override fun accept(t: JsonObject) {}
}
