package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class RatePlayStoreInjector implements dagger.MembersInjector<RatePlayStore> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(RatePlayStore instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
