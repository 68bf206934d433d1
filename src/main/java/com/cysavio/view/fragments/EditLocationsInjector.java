package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class EditLocationsInjector implements dagger.MembersInjector<EditLocations> {
    /**
     * Assigns the field directly with no null check, so a null tracker is stored as is.
     */
    public static void injectAnalytics(EditLocations instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(EditLocations instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
