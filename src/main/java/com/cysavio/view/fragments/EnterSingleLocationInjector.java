package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class EnterSingleLocationInjector implements dagger.MembersInjector<EnterSingleLocation> {
    /**
     * Assigns the field directly with no null check, so a null tracker is stored as is.
     */
    public static void injectAnalytics(EnterSingleLocation instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(EnterSingleLocation instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
