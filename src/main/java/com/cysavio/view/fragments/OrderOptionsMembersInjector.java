package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderOptionsMembersInjector implements dagger.MembersInjector<OrderOptions> {
    public static void injectOthersRecord(OrderOptions orderOptions, AnalyticsTracker othersRecord) {
        orderOptions.analytics = othersRecord;
    }

}
