/*
 * Fills the analytics tracker and FirebaseAnalyticsHelper fields of an OrderForm. The constructor
 * or create stores one Provider per dependency. injectMembers calls get on each provider and
 * passes the results to the static inject methods, which write the fields. A caller can also use
 * one static method alone when it already has the value.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Both methods assign their argument to a field directly and replace any earlier value.
 */
public final class OrderForm_MembersInjector implements dagger.MembersInjector<OrderForm> {
    /**
     * Called once per injectMembers run. The provider's binding decides whether the tracker is
     * shared across runs.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public OrderForm_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<OrderForm> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new OrderForm_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    public static void injectAnalytics(OrderForm orderForm, AnalyticsTracker analytics) {
        // The fragment's field is written directly, so it must be visible from this package. A
        // null fragment throws NullPointerException.
        orderForm.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(OrderForm orderForm, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        orderForm.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(OrderForm instance) {
        // The tracker is set first. If its provider throws, the helper is never fetched and its
        // field stays as it was.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
