package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method overwrites one field of the order and does no null check.
 */
public final class OrderMembersInjector implements dagger.MembersInjector<Order> {
    public static void injectOthersRecord(Order order, AnalyticsTracker othersRecord) {
        order.analytics = othersRecord;
    }

    public static void injectOthersHandle(Order order, FirebaseAnalyticsHelper othersHandle) {
        order.googleAnalyticsProvider = othersHandle;
    }
}
