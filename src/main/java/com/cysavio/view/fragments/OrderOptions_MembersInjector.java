/*
 * Dagger member injector for OrderOptions, reduced to one dependency. The constructor and create
 * only keep the tracker provider and fetch nothing. Each injectMembers call asks that provider for
 * an AnalyticsTracker and passes it to the static injectAnalytics, which writes it straight into
 * the fragment's analytics field. For that plain assignment to compile, the field must not be
 * private.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderOptions_MembersInjector implements dagger.MembersInjector<OrderOptions> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public OrderOptions_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<OrderOptions> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new OrderOptions_MembersInjector(analyticsTrackerProvider);
    }

    public static void injectAnalytics(OrderOptions orderOptions, AnalyticsTracker analytics) {
        orderOptions.analytics = analytics;
    }

    @Override
    public void injectMembers(OrderOptions instance) {
        // Each call asks the provider again, so injecting the same fragment twice replaces its
        // tracker with whatever the provider returns the second time.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
