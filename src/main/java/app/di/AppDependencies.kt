/*
 * Builds the analytics helpers and the scheduler from one Context. Each provide call constructs a
 * new instance, so callers that need one shared instance must keep it themselves.
 */
package app.di

import android.content.Context
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.utilities.AppScheduler
import com.cysavio.utilities.Scheduler

class AppDependencies (private val context: Context){
    fun provideFirebaseAnalyticsHelper(): FirebaseAnalyticsHelper{
        return FirebaseAnalyticsHelper(context)
    }
    fun provideAnalyticsTracker(): AnalyticsTracker{
        return AnalyticsTracker(context)
    }
    fun provideScheduler(): Scheduler{
        return AppScheduler()
    }


}
