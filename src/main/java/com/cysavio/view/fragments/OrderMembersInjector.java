package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each method overwrites one field of the order and does no null check.
 */
public final class OrderMembersInjector implements dagger.MembersInjector<Order> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public OrderMembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<Order> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new OrderMembersInjector(othersRecordProvider, othersHandleProvider);
    }

    public static void injectOthersRecord(Order order, AnalyticsTracker othersRecord) {
        order.analytics = othersRecord;
    }

    public static void injectOthersHandle(Order order, FirebaseAnalyticsHelper othersHandle) {
        order.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(Order instance) {
        injectOthersRecord(instance, othersRecordProvider.get());
        injectOthersHandle(instance, othersHandleProvider.get());
    }
}
