package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import javax.inject.Provider;

/**
 * Plain field assignment. Passing null leaves the field null, and a repeat call replaces the
 * value.
 */
public final class PromoCode_MembersInjector implements dagger.MembersInjector<PromoCode> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public PromoCode_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider,
            Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static void injectAnalytics(PromoCode promoCode, AnalyticsTracker othersRecord) {
        promoCode.analytics = othersRecord;
    }

    public static void injectGoogleAnalyticsProvider(PromoCode promoCode, FirebaseAnalyticsHelper othersHandle) {
        promoCode.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(PromoCode instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
