/*
 * Writes an analytics tracker and a FirebaseAnalyticsHelper into a Profile. The constructor or
 * create captures two Providers. injectMembers pulls one value from each and passes it to the
 * matching static inject method. Either static method may also be used alone when the caller
 * already has the value to store.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method writes its argument to one field of the profile and does no null check.
 */
public final class Profile_MembersInjector implements dagger.MembersInjector<Profile> {
    /**
     * get is called on this provider at every injectMembers call. Whether the same tracker comes
     * back depends on how the provider is bound.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public Profile_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      this.analyticsTrackerProvider = analyticsTrackerProvider;
      this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<Profile> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      return new Profile_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * Direct field write, so the profile's analytics field must be reachable from this package. A
     * null profile throws NullPointerException.
     */
    public static void injectAnalytics(Profile profile, AnalyticsTracker analytics) {
        profile.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(Profile profile, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        profile.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(Profile instance) {
      // The tracker is fetched and stored before the helper. A failure in the first get leaves the
      // helper field unchanged.
      injectAnalytics(instance, analyticsTrackerProvider.get());
      injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
