package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each method overwrites one field of the order and does no null check.
 */
public final class Order_MembersInjector implements dagger.MembersInjector<Order> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public Order_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<Order> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new Order_MembersInjector(othersRecordProvider, othersHandleProvider);
    }

    public static void injectAnalytics(Order order, AnalyticsTracker othersRecord) {
        order.analytics = othersRecord;
    }

    public static void injectGoogleAnalyticsProvider(Order order, FirebaseAnalyticsHelper othersHandle) {
        order.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(Order instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
