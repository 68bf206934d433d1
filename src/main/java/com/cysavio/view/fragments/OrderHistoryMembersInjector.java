package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Both fields are assigned directly. Null is stored as given.
 */
public final class OrderHistoryMembersInjector implements dagger.MembersInjector<OrderHistory> {
    public static void injectOthersRecord(OrderHistory orderHistory, AnalyticsTracker othersRecord) {
        orderHistory.analytics = othersRecord;
    }

    public static void injectOthersHandle(OrderHistory orderHistory, FirebaseAnalyticsHelper othersHandle) {
        orderHistory.googleAnalyticsProvider = othersHandle;
    }
}
