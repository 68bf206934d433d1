package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddNoteMembersInjector implements dagger.MembersInjector<AddNote> {
    public static void injectOthersRecord(AddNote addNote, AnalyticsTracker othersRecord) {
        addNote.analytics = othersRecord;
    }

}
