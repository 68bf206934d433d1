package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;
import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * Each method writes its argument to one field of the profile and does no null check.
 */
public final class ProfileMembersInjector implements dagger.MembersInjector<Profile> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

    public ProfileMembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      this.analyticsTrackerProvider = analyticsTrackerProvider;
      this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
    }

    public static MembersInjector<Profile> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
      return new ProfileMembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
    }

    public static void injectOthersRecord(Profile profile, AnalyticsTracker othersRecord) {
        profile.analytics = othersRecord;
    }

    public static void injectOthersHandle(Profile profile, FirebaseAnalyticsHelper othersHandle) {
        profile.googleAnalyticsProvider = othersHandle;
    }

    @Override
    public void injectMembers(Profile instance) {
      injectOthersRecord(instance, analyticsTrackerProvider.get());
      injectOthersHandle(instance, firebaseAnalyticsHelperProvider.get());
    }
}
