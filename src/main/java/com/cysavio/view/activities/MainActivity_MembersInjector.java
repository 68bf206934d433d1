/*
 * Fills the analytics tracker and FirebaseAnalyticsHelper fields of a MainActivity from two
 * Providers. The constructor or create only stores the providers. injectMembers then calls get on
 * each provider and passes the result to the matching static inject method, which writes the
 * field. A caller that already holds a value can call either static method alone to set just that
 * one field.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method stores its argument straight into the field, without a null check, and replaces any
 * earlier value.
 */
public final class MainActivity_MembersInjector implements dagger.MembersInjector<MainActivity> {
    /**
     * Queried once for each injectMembers call. The provider's binding decides whether repeated
     * calls return the same tracker or a new one.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public MainActivity_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      this.analyticsTrackerProvider = analyticsTrackerProvider;
      this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      return new MainActivity_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * The activity's field is written directly, so it must be accessible from this package. A null
     * activity throws NullPointerException.
     */
    public static void injectAnalytics(MainActivity mainActivity, AnalyticsTracker analytics) {
        mainActivity.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(MainActivity mainActivity, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        mainActivity.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(MainActivity instance) {
      // The tracker is written before the helper. If the first provider's get throws, the helper
      // field is left as it was.
      injectAnalytics(instance, analyticsTrackerProvider.get());
      injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
