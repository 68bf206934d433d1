/*
 * Dagger member injector for RatePlayStore that sets only its analytics field. The provider passed
 * to create or the constructor is stored unused until injectMembers. On each injectMembers call,
 * the provider is asked for one AnalyticsTracker, which the static injectAnalytics writes into the
 * given fragment. A repeat call therefore replaces the earlier tracker.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RatePlayStore_MembersInjector implements dagger.MembersInjector<RatePlayStore> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public RatePlayStore_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<RatePlayStore> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new RatePlayStore_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(RatePlayStore instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(RatePlayStore instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
