package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddNote_MembersInjector implements dagger.MembersInjector<AddNote> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    public AddNote_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider) {
        this.othersRecordProvider = othersRecordProvider;
    }

    public static MembersInjector<AddNote> create(Provider<AnalyticsTracker> othersRecordProvider) {
        return new AddNote_MembersInjector(othersRecordProvider);
    }

    public static void injectAnalytics(AddNote addNote, AnalyticsTracker othersRecord) {
        addNote.analytics = othersRecord;
    }

    @Override
    public void injectMembers(AddNote instance) {
        injectAnalytics(instance, othersRecordProvider.get());
    }
}
