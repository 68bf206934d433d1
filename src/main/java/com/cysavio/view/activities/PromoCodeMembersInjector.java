package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Plain field assignment. Passing null leaves the field null, and a repeat call replaces the
 * value.
 */
public final class PromoCodeMembersInjector implements dagger.MembersInjector<PromoCode> {
    public static void injectOthersRecord(PromoCode promoCode, AnalyticsTracker othersRecord) {
        promoCode.analytics = othersRecord;
    }

    public static void injectOthersHandle(PromoCode promoCode, FirebaseAnalyticsHelper othersHandle) {
        promoCode.googleAnalyticsProvider = othersHandle;
    }
}
