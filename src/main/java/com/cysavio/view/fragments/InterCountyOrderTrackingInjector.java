package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class InterCountyOrderTrackingInjector implements dagger.MembersInjector<InterCountyOrderTracking> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(InterCountyOrderTracking instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
