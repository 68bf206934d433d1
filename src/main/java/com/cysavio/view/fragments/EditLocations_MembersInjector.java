package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditLocations_MembersInjector implements dagger.MembersInjector<EditLocations> {
    private final Provider<AnalyticsTracker> othersRecordProvider;

    private final Provider<FirebaseAnalyticsHelper> othersHandleProvider;

    public EditLocations_MembersInjector(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        this.othersRecordProvider = othersRecordProvider;
        this.othersHandleProvider = othersHandleProvider;
    }

    public static MembersInjector<EditLocations> create(Provider<AnalyticsTracker> othersRecordProvider, Provider<FirebaseAnalyticsHelper> othersHandleProvider) {
        return new EditLocations_MembersInjector(othersRecordProvider, othersHandleProvider);
    }

    /**
     * Assigns the field directly with no null check, so a null tracker is stored as is.
     */
    public static void injectAnalytics(EditLocations instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(EditLocations instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(EditLocations instance) {
        injectAnalytics(instance, othersRecordProvider.get());
        injectGoogleAnalyticsProvider(instance, othersHandleProvider.get());
    }
}
