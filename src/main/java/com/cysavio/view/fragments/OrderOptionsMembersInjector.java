package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderOptionsMembersInjector implements dagger.MembersInjector<OrderOptions> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public OrderOptionsMembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<OrderOptions> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new OrderOptionsMembersInjector(othersRecordProvider);
    }

    public static void injectOthersRecord(OrderOptions orderOptions, AnalyticsTracker othersRecord) {
        orderOptions.analytics = othersRecord;
    }

    @Override
    public void injectMembers(OrderOptions instance) {
        injectOthersRecord(instance, othersRecordProvider.get());
    }
}
