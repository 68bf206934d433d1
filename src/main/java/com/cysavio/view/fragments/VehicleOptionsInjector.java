package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class VehicleOptionsInjector implements dagger.MembersInjector<VehicleOptions> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(VehicleOptions instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
