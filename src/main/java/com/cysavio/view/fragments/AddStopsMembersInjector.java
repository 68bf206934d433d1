package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class AddStopsMembersInjector implements dagger.MembersInjector<AddStops> {
    public static void injectOthersRecord(AddStops addStops, AnalyticsTracker othersRecord) {
        addStops.analytics = othersRecord;
    }

}
