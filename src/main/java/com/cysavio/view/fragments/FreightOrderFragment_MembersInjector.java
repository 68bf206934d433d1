/*
 * Supplies a FreightOrderFragment with its FirebaseAnalyticsHelper. The single Provider is stored
 * at construction, and injectMembers fetches a helper and writes it through
 * injectGoogleAnalyticsProvider.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreightOrderFragment_MembersInjector implements dagger.MembersInjector<FreightOrderFragment> {
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    /**
     * Keeps the provider without calling it. Fetching happens only in injectMembers.
     */
    public FreightOrderFragment_MembersInjector(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<FreightOrderFragment> create(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new FreightOrderFragment_MembersInjector(firebaseAnalyticsHelperProvider);
    }

    /**
     * Direct field assignment; a null helper is stored without a check.
     */
    public static void injectGoogleAnalyticsProvider(FreightOrderFragment instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(FreightOrderFragment instance) {
        // Each call asks the provider again, so whether the same helper is stored twice depends on
        // its binding. A null fragment throws NullPointerException.
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
