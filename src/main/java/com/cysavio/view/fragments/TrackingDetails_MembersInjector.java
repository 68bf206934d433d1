/*
 * Dagger member injector for TrackingDetails that sets only its analytics field. The provider is
 * stored by create or the constructor and read only in injectMembers. There, one AnalyticsTracker
 * is fetched per call and written by the static injectAnalytics, which other code can also call
 * directly.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingDetails_MembersInjector implements dagger.MembersInjector<TrackingDetails> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public TrackingDetails_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<TrackingDetails> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new TrackingDetails_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(TrackingDetails instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(TrackingDetails instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
