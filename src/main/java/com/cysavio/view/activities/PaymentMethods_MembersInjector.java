/*
 * Sets the analytics tracker and FirebaseAnalyticsHelper fields of a PaymentMethods instance. The
 * injector is built with the constructor and keeps one Provider for each dependency. injectMembers
 * calls get on both providers and passes the results to the two static inject methods, which write
 * the fields.
 */
package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import javax.inject.Provider;

/**
 * The tracker and helper are written directly into the fields. A later call overwrites the earlier
 * value.
 */
public final class PaymentMethods_MembersInjector implements dagger.MembersInjector<PaymentMethods> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Only stores the providers and calls neither of them. Nothing is fetched until injectMembers
     * runs, and a null provider fails only at that point.
     */
    public PaymentMethods_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static void injectAnalytics(PaymentMethods paymentMethods, AnalyticsTracker analytics) {
        paymentMethods.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(PaymentMethods paymentMethods, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        paymentMethods.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(PaymentMethods instance) {
        // Each run asks the providers again, so the provider bindings decide whether a second
        // injection reuses the same objects. The tracker is set first.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
