package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingDetails_MembersInjector implements dagger.MembersInjector<TrackingDetails> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public TrackingDetails_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<TrackingDetails> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new TrackingDetails_MembersInjector(othersRecordProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(TrackingDetails instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(TrackingDetails instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
