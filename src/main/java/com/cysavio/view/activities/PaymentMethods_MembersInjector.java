package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import javax.inject.Provider;

/**
 * The tracker and helper are written directly into the fields. A later call overwrites the earlier
 * value.
 */
public final class PaymentMethods_MembersInjector implements dagger.MembersInjector<PaymentMethods> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public PaymentMethods_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider,
            Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static void injectAnalytics(PaymentMethods paymentMethods, AnalyticsTracker othersRecord) {
        paymentMethods.analytics = othersRecord;
    }

    public static void injectGoogleAnalyticsProvider(PaymentMethods paymentMethods, FirebaseAnalyticsHelper othersHandle) {
        paymentMethods.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(PaymentMethods instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
