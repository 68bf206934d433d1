package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class ScheduleInjector implements dagger.MembersInjector<Schedule> {
    /**
     * Assigns the field directly with no null check; a null tracker is stored as is.
     */
    public static void injectAnalytics(Schedule instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(Schedule instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
