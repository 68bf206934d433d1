package com.cysavio.view.fragments;

import com.cysavio.classes.others.AnalyticsTracker;

public final class SwitchAccountsInjector implements dagger.MembersInjector<SwitchAccounts> {
    /**
     * Direct field assignment; a null tracker is stored without a check.
     */
    public static void injectAnalytics(SwitchAccounts instance, AnalyticsTracker analyticsTracker) {
        instance.analytics = analyticsTracker;
    }
}
