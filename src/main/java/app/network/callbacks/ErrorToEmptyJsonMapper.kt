package app.network.callbacks

import com.google.gson.JsonObject
import io.reactivex.functions.Function

/**
 * Turns any error into an empty object that looks like an empty response.
 */
object ErrorToEmptyJsonMapper : Function<Throwable, JsonObject> {
    override fun apply(t: Throwable): JsonObject {
        return JsonObject()
    }
}
