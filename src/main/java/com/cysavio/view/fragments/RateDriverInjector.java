package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class RateDriverInjector implements dagger.MembersInjector<RateDriver> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(RateDriver instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
