package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class FreightContainerFragmentInjector implements dagger.MembersInjector<FreightContainerFragment> {
    /**
     * Assigns the Firebase helper directly; a null argument is stored without a check.
     */
    public static void injectGoogleAnalyticsProvider(FreightContainerFragment instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }
}
