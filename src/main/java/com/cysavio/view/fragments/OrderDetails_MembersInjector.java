/*
 * Supplies an OrderDetails with its analytics tracker. One Provider is kept, and injectMembers
 * fetches a tracker from it and writes it through injectAnalytics.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderDetails_MembersInjector implements dagger.MembersInjector<OrderDetails> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public OrderDetails_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<OrderDetails> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new OrderDetails_MembersInjector(analyticsTrackerProvider);
    }

    public static void injectAnalytics(OrderDetails orderDetails, AnalyticsTracker analytics) {
        orderDetails.analytics = analytics;
    }

    @Override
    public void injectMembers(OrderDetails instance) {
        // get runs each time, so a second injection may store a different tracker, depending on
        // how the provider is bound. A null instance throws NullPointerException.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
