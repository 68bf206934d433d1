package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class TrackingDetailsInjector implements dagger.MembersInjector<TrackingDetails> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(TrackingDetails instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
