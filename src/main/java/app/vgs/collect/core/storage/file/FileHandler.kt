package app.vgs.collect.core.storage.file

import android.os.Bundle

/**
 * Hands the values of an activity result to the fields that depend on it, by field name.
 */
interface FileHandler {
    fun addDependency(fieldName: String, listener: (String) -> Unit)

    fun handleResult(settings: Bundle)
}
