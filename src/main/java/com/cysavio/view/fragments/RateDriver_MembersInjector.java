/*
 * Dagger member injector for RateDriver. The constructor keeps a tracker provider, and each
 * injectMembers call fetches one AnalyticsTracker from it and stores it through the static
 * injectAnalytics. Callers can also use injectAnalytics on its own to set the field by hand. No
 * field other than analytics is touched.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RateDriver_MembersInjector implements dagger.MembersInjector<RateDriver> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public RateDriver_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<RateDriver> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new RateDriver_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(RateDriver instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(RateDriver instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
