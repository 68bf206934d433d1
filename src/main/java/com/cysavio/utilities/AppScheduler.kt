/*
 * Supplies RxJava schedulers, with the shared I/O pool for background work and the Android main
 * thread for delivering results.
 */
package com.cysavio.utilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppScheduler : Scheduler {
    override fun io(): io.reactivex.Scheduler {
        return Schedulers.io()
    }

    override fun mainThread(): io.reactivex.Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
