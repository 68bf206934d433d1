package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * The tracker and helper are written directly into the fields. A later call overwrites the earlier
 * value.
 */
public final class PaymentMethodsMembersInjector implements dagger.MembersInjector<PaymentMethods> {
    public static void injectOthersRecord(PaymentMethods paymentMethods, AnalyticsTracker othersRecord) {
        paymentMethods.analytics = othersRecord;
    }

    public static void injectOthersHandle(PaymentMethods paymentMethods, FirebaseAnalyticsHelper othersHandle) {
        paymentMethods.googleAnalyticsProvider = othersHandle;
    }
}
