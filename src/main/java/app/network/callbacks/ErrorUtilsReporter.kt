package app.network.callbacks

import com.cysavio.utilities.ErrorUtils

import h.c.s.d_2

object ErrorUtilsReporter : d_2<Throwable> {
    override fun accept(t: Throwable) {
        // Any Throwable that is not an Exception fails this cast.
        ErrorUtils.processError((t) as Exception)
    }
}
