/*
 * Gives a NetPromoterScore its analytics tracker and FirebaseAnalyticsHelper. The injector holds
 * one Provider per dependency, set through the constructor or create. injectMembers fetches a
 * value from each provider and hands it to the static inject method for that field. The static
 * methods can also be called directly, without an injector, to set a single field.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Both methods assign their argument directly to the matching field, with no null check.
 */
public final class NetPromoterScore_MembersInjector implements dagger.MembersInjector<NetPromoterScore> {
    /**
     * No value is fetched here. get is called only when injectMembers runs, so a null provider
     * fails there rather than at construction.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public NetPromoterScore_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      this.analyticsTrackerProvider = analyticsTrackerProvider;
      this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<NetPromoterScore> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      return new NetPromoterScore_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    /**
     * Assigns the screen's analytics field directly, so the field must be visible within this
     * package. A null target raises NullPointerException.
     */
    public static void injectAnalytics(NetPromoterScore netPromoterScore, AnalyticsTracker analytics) {
        netPromoterScore.analytics = analytics;
    }

    public static void injectGoogleAnalyticsProvider(NetPromoterScore netPromoterScore, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        netPromoterScore.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(NetPromoterScore instance) {
      // The two fields are set in a fixed order. An exception from the tracker provider stops the
      // run before the helper is fetched or written.
      injectAnalytics(instance, analyticsTrackerProvider.get());
      injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
    }
}
