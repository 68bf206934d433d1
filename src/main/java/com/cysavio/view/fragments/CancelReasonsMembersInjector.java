package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class CancelReasonsMembersInjector implements dagger.MembersInjector<CancelReasons> {
    public static void injectOthersRecord(CancelReasons cancelReasons, AnalyticsTracker othersRecord) {
        cancelReasons.analytics = othersRecord;
    }

}
