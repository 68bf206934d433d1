package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Both methods assign their argument directly to the matching field, with no null check.
 */
public final class NetPromoterScoreMembersInjector implements dagger.MembersInjector<NetPromoterScore> {
    public static void injectOthersRecord(NetPromoterScore netPromoterScore, AnalyticsTracker othersRecord) {
        netPromoterScore.analytics = othersRecord;
    }

    public static void injectOthersHandle(NetPromoterScore netPromoterScore, FirebaseAnalyticsHelper othersHandle) {
        netPromoterScore.googleAnalyticsProvider = othersHandle;
    }
}
