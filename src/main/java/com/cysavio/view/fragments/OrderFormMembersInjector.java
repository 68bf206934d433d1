package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Both methods assign their argument to a field directly and replace any earlier value.
 */
public final class OrderFormMembersInjector implements dagger.MembersInjector<OrderForm> {
    public static void injectOthersRecord(OrderForm orderForm, AnalyticsTracker othersRecord) {
        orderForm.analytics = othersRecord;
    }

    public static void injectOthersHandle(OrderForm orderForm, FirebaseAnalyticsHelper othersHandle) {
        orderForm.googleAnalyticsProvider = othersHandle;
    }
}
