/*
 * Dagger member injector for VehicleOptions that handles one field. The tracker provider passed in
 * at construction is read once on each injectMembers call. The tracker it returns is stored in the
 * fragment by the static injectAnalytics, so a second call replaces the first tracker.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VehicleOptions_MembersInjector implements dagger.MembersInjector<VehicleOptions> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public VehicleOptions_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<VehicleOptions> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new VehicleOptions_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(VehicleOptions instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(VehicleOptions instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
