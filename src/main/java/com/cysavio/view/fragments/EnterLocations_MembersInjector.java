/*
 * Fills the analytics tracker and FirebaseAnalyticsHelper fields of an EnterLocations. One
 * Provider per dependency is stored by the constructor or create. injectMembers fetches a value
 * from each provider and forwards it to the matching static inject method. Either static method
 * also works alone when the caller already holds the value.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnterLocations_MembersInjector implements dagger.MembersInjector<EnterLocations> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Stores the providers as given and does not call them. Fetching is deferred to injectMembers,
     * where a null provider would fail.
     */
    public EnterLocations_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<EnterLocations> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new EnterLocations_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * Assigns the field directly with no null check, so a null tracker is stored as is.
     */
    public static void injectAnalytics(EnterLocations instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(EnterLocations instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        // Direct write that replaces any earlier helper. A null instance throws
        // NullPointerException.
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(EnterLocations instance) {
        // The two values are fetched and stored in this order. An exception from the first
        // provider leaves the helper untouched.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
