package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderDetails_MembersInjector implements dagger.MembersInjector<OrderDetails> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public OrderDetails_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<OrderDetails> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new OrderDetails_MembersInjector(othersRecordProvider);
    }

    public static void injectAnalytics(OrderDetails orderDetails, AnalyticsTracker othersRecord) {
        orderDetails.analytics = othersRecord;
    }

    @Override
    public void injectMembers(OrderDetails instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
