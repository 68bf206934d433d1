package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * Only the tracker field is set here, with no null check.
 */
public final class OrderDetailsMembersInjector implements dagger.MembersInjector<OrderDetails> {
    public static void injectOthersRecord(OrderDetails orderDetails, AnalyticsTracker othersRecord) {
        orderDetails.analytics = othersRecord;
    }

}
