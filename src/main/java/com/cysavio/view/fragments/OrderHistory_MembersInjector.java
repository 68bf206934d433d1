/*
 * Gives an OrderHistory its analytics tracker and FirebaseAnalyticsHelper. Two Providers are
 * captured by the constructor or create. injectMembers draws a value from each and stores it
 * through the matching static inject method. The static methods also let a caller set a single
 * field without an injector.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Both fields are assigned directly. Null is stored as given.
 */
public final class OrderHistory_MembersInjector implements dagger.MembersInjector<OrderHistory> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Keeps both providers without calling them. A null provider is only detected when
     * injectMembers calls get.
     */
    public OrderHistory_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<OrderHistory> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new OrderHistory_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    public static void injectAnalytics(OrderHistory orderHistory, AnalyticsTracker analytics) {
        // Writes the field directly, so it must be accessible within this package. A null target
        // raises NullPointerException.
        orderHistory.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(OrderHistory orderHistory, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        orderHistory.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(OrderHistory instance) {
        // Order matters only for failures: an exception from the tracker provider leaves the
        // helper field unassigned.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
