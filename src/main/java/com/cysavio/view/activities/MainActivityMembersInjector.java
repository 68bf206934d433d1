package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method stores its argument straight into the field, without a null check, and replaces any
 * earlier value.
 */
public final class MainActivityMembersInjector implements dagger.MembersInjector<MainActivity> {
    public static void injectOthersRecord(MainActivity mainActivity, AnalyticsTracker othersRecord) {
        mainActivity.analytics = othersRecord;
    }

    public static void injectOthersHandle(MainActivity mainActivity, FirebaseAnalyticsHelper othersHandle) {
        mainActivity.googleAnalyticsProvider = othersHandle;
    }
}
