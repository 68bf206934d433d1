package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class TrackingInjector implements dagger.MembersInjector<Tracking> {
    /**
     * Assigns the field directly with no null check; a null tracker is stored as is.
     */
    public static void injectAnalytics(Tracking instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(Tracking instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
