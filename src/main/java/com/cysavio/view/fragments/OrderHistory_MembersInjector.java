package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Both fields are assigned directly. Null is stored as given.
 */
public final class OrderHistory_MembersInjector implements dagger.MembersInjector<OrderHistory> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public OrderHistory_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<OrderHistory> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new OrderHistory_MembersInjector(othersRecordProvider, othersHandleProvider);
    }

    public static void injectAnalytics(OrderHistory orderHistory, AnalyticsTracker othersRecord) {
        orderHistory.analytics = othersRecord;
    }

    public static void injectGoogleAnalyticsProvider(OrderHistory orderHistory, FirebaseAnalyticsHelper othersHandle) {
        orderHistory.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(OrderHistory instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
