/*
 * Dagger member injector for Tracking that sets its two lateinit fields, analytics and
 * googleAnalyticsProvider. Until injectMembers has run for an instance, reading either field
 * throws. Tracking starts its injection from onCreateView, before it inflates its layout.
 * injectMembers fetches one value from each stored provider and writes them through the two static
 * setters, tracker first.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Tracking_MembersInjector implements dagger.MembersInjector<Tracking> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public Tracking_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<Tracking> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new Tracking_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * Assigns the field directly with no null check; a null tracker is stored as is.
     */
    public static void injectAnalytics(Tracking instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(Tracking instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(Tracking instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
        // googleAnalyticsProvider is not read in the shown Tracking code, but as a lateinit field
        // it still needs a value before any read.
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
