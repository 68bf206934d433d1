/*
 * Gives a FreightContainerFragment its FirebaseAnalyticsHelper, and nothing else. The injector
 * keeps one Provider, and injectMembers fetches a helper from it and stores it through
 * injectGoogleAnalyticsProvider.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreightContainerFragment_MembersInjector implements dagger.MembersInjector<FreightContainerFragment> {
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Only stores the provider. No helper is fetched until injectMembers runs, so a null provider
     * fails there.
     */
    public FreightContainerFragment_MembersInjector(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<FreightContainerFragment> create(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new FreightContainerFragment_MembersInjector(firebaseAnalyticsHelperProvider);
    }

    /**
     * Assigns the Firebase helper directly; a null argument is stored without a check.
     */
    public static void injectGoogleAnalyticsProvider(FreightContainerFragment instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(FreightContainerFragment instance) {
        // A fresh get happens on each call, so the provider's binding decides whether repeated
        // injection reuses one helper. A null fragment throws NullPointerException.
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
