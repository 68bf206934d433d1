package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class CancelReasons_MembersInjector implements dagger.MembersInjector<CancelReasons> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public CancelReasons_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<CancelReasons> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new CancelReasons_MembersInjector(othersRecordProvider);
    }

    public static void injectAnalytics(CancelReasons cancelReasons, AnalyticsTracker othersRecord) {
        cancelReasons.analytics = othersRecord;
    }

    @Override
    public void injectMembers(CancelReasons instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
