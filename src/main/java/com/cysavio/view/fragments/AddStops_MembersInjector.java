package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddStops_MembersInjector implements dagger.MembersInjector<AddStops> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public AddStops_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<AddStops> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new AddStops_MembersInjector(othersRecordProvider);
    }

    public static void injectAnalytics(AddStops addStops, AnalyticsTracker othersRecord) {
        addStops.analytics = othersRecord;
    }

    @Override
    public void injectMembers(AddStops instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
