package app.vgs.collect.core.storage.file

import android.os.Bundle

class FileHandlerImpl : FileHandler {
    private val dependencies = HashMap<String, (String) -> Unit>()

    /**
     * One listener per field name; a later one replaces the earlier.
     */
    override fun addDependency(fieldName: String, listener: (String) -> Unit) {
        dependencies[fieldName] = listener
    }

    override fun handleResult(settings: Bundle) {
        dependencies.forEach { (fieldName, listener) -> settings.getString(fieldName)?.let(listener) }
    }
}
