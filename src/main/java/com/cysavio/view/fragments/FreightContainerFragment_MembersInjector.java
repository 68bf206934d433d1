package com.cysavio.view.fragments;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreightContainerFragment_MembersInjector implements dagger.MembersInjector<FreightContainerFragment> {
    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public FreightContainerFragment_MembersInjector(Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<FreightContainerFragment> create(Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new FreightContainerFragment_MembersInjector(othersHandleProvider);
    }

    /**
     * Assigns the Firebase helper directly; a null argument is stored without a check.
     */
    public static void injectGoogleAnalyticsProvider(FreightContainerFragment instance, FirebaseAnalyticsHelper othersHandle) {
        instance.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(FreightContainerFragment instance) {
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
