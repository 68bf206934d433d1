/*
 * Dagger member injector for Order that fills two fields: an AnalyticsTracker and a
 * FirebaseAnalyticsHelper. The constructor and create only store the two providers, and nothing is
 * fetched until injectMembers. injectMembers asks each provider once and hands the results to the
 * two static inject methods, tracker first. Each static method can also be called on its own to
 * set a single field of an existing Order.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each method overwrites one field of the order and does no null check.
 */
public final class Order_MembersInjector implements dagger.MembersInjector<Order> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public Order_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<Order> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new Order_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    public static void injectAnalytics(Order order, AnalyticsTracker analytics) {
        order.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(Order order, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        order.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(Order instance) {
        // Both providers are asked again on every call, so a second injection overwrites both
        // fields with whatever the providers return at that time.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
