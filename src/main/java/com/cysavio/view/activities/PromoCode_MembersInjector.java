/*
 * Fills the analytics tracker and FirebaseAnalyticsHelper fields of a PromoCode. The constructor
 * keeps the two Providers. injectMembers draws one value from each provider and writes it through
 * the matching static inject method.
 */
package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import javax.inject.Provider;

/**
 * Plain field assignment. Passing null leaves the field null, and a repeat call replaces the
 * value.
 */
public final class PromoCode_MembersInjector implements dagger.MembersInjector<PromoCode> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Stores the providers without calling them. A null provider is accepted here and fails only
     * when injectMembers calls get.
     */
    public PromoCode_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static void injectAnalytics(PromoCode promoCode, AnalyticsTracker analytics) {
        promoCode.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(PromoCode promoCode, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        promoCode.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(PromoCode instance) {
        // The tracker is injected first. If its provider throws, the helper is neither fetched nor
        // assigned.
        injectAnalytics(instance, analyticsTrackerProvider.get());
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
