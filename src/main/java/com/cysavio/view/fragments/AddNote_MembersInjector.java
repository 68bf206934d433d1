/*
 * Gives an AddNote its analytics tracker. The injector keeps one Provider, and injectMembers takes
 * a tracker from it and stores it through injectAnalytics.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddNote_MembersInjector implements dagger.MembersInjector<AddNote> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public AddNote_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<AddNote> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new AddNote_MembersInjector(analyticsTrackerProvider);
    }

    public static void injectAnalytics(AddNote addNote, AnalyticsTracker analytics) {
        addNote.analytics = analytics;
    }

    @Override
    public void injectMembers(AddNote instance) {
        // A tracker is fetched afresh on every call. The provider's binding decides whether it is
        // the same object each time, and a null target throws NullPointerException.
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
