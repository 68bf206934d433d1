/*
 * Supplies a CancelReasons with its analytics tracker. The injector holds one Provider, and
 * injectMembers fetches a tracker from it and writes it through injectAnalytics.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class CancelReasons_MembersInjector implements dagger.MembersInjector<CancelReasons> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public CancelReasons_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<CancelReasons> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new CancelReasons_MembersInjector(analyticsTrackerProvider);
    }

    public static void injectAnalytics(CancelReasons cancelReasons, AnalyticsTracker analytics) {
        cancelReasons.analytics = analytics;
    }

    @Override
    public void injectMembers(CancelReasons instance) {
        // The provider is asked again each time this runs, so repeated injection may store a
        // different tracker, depending on the binding. A null instance throws
        // NullPointerException.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
