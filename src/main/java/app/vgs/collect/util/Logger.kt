/*
 * Writes debug log lines through Timber, tagged with the source class's simple name.
 */
package app.vgs.collect.util

import timber.log.Timber

object Logger {
    fun log(source: Class<*>, message: String) {
        Timber.tag(source.simpleName).d(message)
    }
}
