/*
 * Dagger member injector for VehiclePricesFragment that fills an AnalyticsTracker and a
 * FirebaseAnalyticsHelper. Both providers are stored at construction and nothing is fetched until
 * injectMembers. On each call, injectMembers asks each provider once and assigns the results in a
 * fixed order, analytics then googleAnalyticsProvider. Either static setter can also replace a
 * single field directly on an existing fragment.
 */
package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VehiclePricesFragment_MembersInjector implements dagger.MembersInjector<VehiclePricesFragment> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public VehiclePricesFragment_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<VehiclePricesFragment> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
        return new VehiclePricesFragment_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * Assigns the field directly with no null check, so a null tracker is stored unchanged.
     */
    public static void injectAnalytics(VehiclePricesFragment instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    public static void injectGoogleAnalyticsProvider(VehiclePricesFragment instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(VehiclePricesFragment instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
        // Both fields are overwritten on every call, so repeated injection leaves the fragment
        // with the providers' latest values.
        injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
