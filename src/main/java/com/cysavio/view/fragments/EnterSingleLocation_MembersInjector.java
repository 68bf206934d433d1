package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnterSingleLocation_MembersInjector implements dagger.MembersInjector<EnterSingleLocation> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public EnterSingleLocation_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<EnterSingleLocation> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new EnterSingleLocation_MembersInjector(othersRecordProvider, othersHandleProvider);
    }

    /**
     * Assigns the field directly with no null check, so a null tracker is stored as is.
     */
    public static void injectAnalytics(EnterSingleLocation instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(EnterSingleLocation instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(EnterSingleLocation instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
