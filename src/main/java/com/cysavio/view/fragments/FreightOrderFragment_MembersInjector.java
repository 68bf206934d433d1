package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreightOrderFragment_MembersInjector implements dagger.MembersInjector<FreightOrderFragment> {
    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public FreightOrderFragment_MembersInjector(Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<FreightOrderFragment> create(Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new FreightOrderFragment_MembersInjector(othersHandleProvider);
    }

    /**
     * Direct field assignment; a null helper is stored without a check.
     */
    public static void injectGoogleAnalyticsProvider(FreightOrderFragment instance, FirebaseAnalyticsHelper othersHandle) {
        instance.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(FreightOrderFragment instance) {
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
