package com.cysavio.classes

import android.app.Application
import android.content.Context
import app.di.AppDependencies
import app.ralmedex.di.DaggerAppComponent
import com.cysavio.utilities.ReleaseLogTree
import com.cysavio.utilities.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ralmedex.co.ke.sendyy.R
import com.yariksoffice.lingver.Lingver
import io.paperdb.Paper
import timber.log.Timber

/**
 * The app's Application: keeps the process-wide context, sets up the storage, logging, language
 * and feature flags the rest of the code relies on, and builds the Dagger component the screens
 * inject themselves from.
 */
class RalmedexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
        dependencyGraph = applicationContext
        Paper.init(this)
        Timber.plant(ReleaseLogTree(FirebaseCrashlytics.getInstance()))
        Lingver.init(this)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        Utils.component = DaggerAppComponent.builder().setAppModule(AppDependencies(appContext)).build()
        Utils.component?.injectUtils(Utils)
    }

    companion object {
        lateinit var appContext: Context
        lateinit var dependencyGraph: Context
        private var instance: RalmedexApplication? = null

        @JvmStatic
        fun getInstance(): RalmedexApplication? = instance
    }
}
