package com.cysavio.utilities

/**
 * io and mainThread each return the RxJava scheduler to subscribe or observe on.
 */
interface Scheduler {
    fun io(): io.reactivex.Scheduler
    fun mainThread(): io.reactivex.Scheduler
}
