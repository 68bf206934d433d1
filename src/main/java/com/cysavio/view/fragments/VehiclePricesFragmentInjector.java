package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class VehiclePricesFragmentInjector implements dagger.MembersInjector<VehiclePricesFragment> {
    /**
     * Assigns the field directly with no null check, so a null tracker is stored unchanged.
     */
    public static void injectAnalytics(VehiclePricesFragment instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(VehiclePricesFragment instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
