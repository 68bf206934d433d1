package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderOptions_MembersInjector implements dagger.MembersInjector<OrderOptions> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public OrderOptions_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<OrderOptions> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new OrderOptions_MembersInjector(othersRecordProvider);
    }

    public static void injectAnalytics(OrderOptions orderOptions, AnalyticsTracker othersRecord) {
        orderOptions.analytics = othersRecord;
    }

    @Override
    public void injectMembers(OrderOptions instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
