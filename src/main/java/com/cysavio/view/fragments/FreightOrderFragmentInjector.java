package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class FreightOrderFragmentInjector implements dagger.MembersInjector<FreightOrderFragment> {
    /**
     * Direct field assignment; a null helper is stored without a check.
     */
    public static void injectAnalyticsProvider(FreightOrderFragment instance, FirebaseAnalyticsHelper analyticsProvider) {
        instance.analyticsProvider = analyticsProvider;
    }
}
