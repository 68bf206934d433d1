package com.cysavio.classes

import android.app.Application
import android.content.Context
import com.cysavio.utilities.ReleaseLogTree
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.paperdb.Paper
import timber.log.Timber

/**
 * The app's Application: keeps the process-wide context and sets up the storage and logging that
 * the rest of the code relies on.
 */
class RalmedexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        dependencyGraph = applicationContext
        Paper.init(this)
        Timber.plant(ReleaseLogTree(FirebaseCrashlytics.getInstance()))
    }

    companion object {
        lateinit var appContext: Context
        lateinit var dependencyGraph: Context
        private var instance: RalmedexApplication? = null

        @JvmStatic
        fun getInstance(): RalmedexApplication? = instance
    }
}
