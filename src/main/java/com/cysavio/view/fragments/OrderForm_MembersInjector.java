package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Both methods assign their argument to a field directly and replace any earlier value.
 */
public final class OrderForm_MembersInjector implements dagger.MembersInjector<OrderForm> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public OrderForm_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<OrderForm> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new OrderForm_MembersInjector(othersRecordProvider, othersHandleProvider);
    }

    public static void injectAnalytics(OrderForm orderForm, AnalyticsTracker othersRecord) {
        orderForm.analytics = othersRecord;
    }

    public static void injectGoogleAnalyticsProvider(OrderForm orderForm, FirebaseAnalyticsHelper othersHandle) {
        orderForm.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(OrderForm instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
