/*
 * Forwards any received Throwable to ErrorUtils.processError, with no LiveData or Sentry
 * involvement.
 */
package app.network.callbacks

import com.cysavio.utilities.ErrorUtils

import io.reactivex.functions.Consumer

object ErrorUtilsReporter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Precondition: t must be an Exception; any other Throwable makes this cast throw
        // ClassCastException.
        ErrorUtils.processError((t) as Exception)
    }
}
