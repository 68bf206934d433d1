package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingDetailsInjector implements dagger.MembersInjector<TrackingDetails> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public TrackingDetailsInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<TrackingDetails> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new TrackingDetailsInjector(othersRecordProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectOthersRecord(TrackingDetails instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(TrackingDetails instance) {
        injectOthersRecord(instance, othersRecordProvider.get());
    }
}
