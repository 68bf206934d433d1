/*
 * Gives an AddStops its analytics tracker. The single Provider is stored at construction, and
 * injectMembers fetches a tracker from it and writes it through injectAnalytics.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddStops_MembersInjector implements dagger.MembersInjector<AddStops> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public AddStops_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<AddStops> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new AddStops_MembersInjector(analyticsTrackerProvider);
    }

    public static void injectAnalytics(AddStops addStops, AnalyticsTracker analytics) {
        addStops.analytics = analytics;
    }

    @Override
    public void injectMembers(AddStops instance) {
        // get runs on every injection, so the provider decides whether each call yields the same
        // tracker. A null instance throws NullPointerException.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
