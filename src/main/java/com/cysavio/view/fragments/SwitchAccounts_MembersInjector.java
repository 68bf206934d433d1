/*
 * Dagger member injector for SwitchAccounts that fills one field. The tracker provider is kept
 * from create or the constructor. Each injectMembers call reads the provider once and stores the
 * result in the fragment's analytics field through the static injectAnalytics, which can also be
 * called directly with any tracker.
 */
package com.cysavio.view.fragments;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

public final class SwitchAccounts_MembersInjector implements dagger.MembersInjector<SwitchAccounts> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public SwitchAccounts_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
      this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static MembersInjector<SwitchAccounts> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
      return new SwitchAccounts_MembersInjector(analyticsTrackerProvider);
    }

    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(SwitchAccounts instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }

    @Override
    public void injectMembers(SwitchAccounts instance) {
      injectAnalytics(instance, analyticsTrackerProvider.get());
    }
}
