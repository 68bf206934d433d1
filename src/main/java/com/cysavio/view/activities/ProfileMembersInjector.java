package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method writes its argument to one field of the profile and does no null check.
 */
public final class ProfileMembersInjector implements dagger.MembersInjector<Profile> {
    public static void injectOthersRecord(Profile profile, AnalyticsTracker othersRecord) {
        profile.analytics = othersRecord;
    }

    public static void injectOthersHandle(Profile profile, FirebaseAnalyticsHelper othersHandle) {
        profile.googleAnalyticsProvider = othersHandle;
    }
}
