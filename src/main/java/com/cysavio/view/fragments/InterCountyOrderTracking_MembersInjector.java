/*
 * Gives an InterCountyOrderTracking its analytics tracker. The one Provider is kept by the
 * constructor or create, and injectMembers fetches a tracker and writes it through
 * injectAnalytics.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InterCountyOrderTracking_MembersInjector implements dagger.MembersInjector<InterCountyOrderTracking> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * Stores the provider only. A null provider is accepted here and fails at the first
     * injectMembers call.
     */
    public InterCountyOrderTracking_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<InterCountyOrderTracking> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new InterCountyOrderTracking_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(InterCountyOrderTracking instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(InterCountyOrderTracking instance) {
        // The tracker is fetched anew on every call, so the provider's binding decides whether it
        // is the same object. A null instance throws NullPointerException.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
