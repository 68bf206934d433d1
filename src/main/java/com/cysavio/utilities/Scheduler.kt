package com.cysavio.utilities

/**
 * io and mainThread each return another Scheduler of this same interface.
 */
interface Scheduler {
    fun io(): com.cysavio.utilities.Scheduler
    fun mainThread(): com.cysavio.utilities.Scheduler
}
