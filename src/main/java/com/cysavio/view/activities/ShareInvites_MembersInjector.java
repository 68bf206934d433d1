/*
 * Dagger members injector for ShareInvites: injectMembers fetches an AnalyticsTracker and a
 * FirebaseAnalyticsHelper from the providers held since construction and assigns them to analytics
 * and then googleAnalyticsProvider.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents ShareInvites_MembersInjector
 */

public final class ShareInvites_MembersInjector implements dagger.MembersInjector<ShareInvites> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	 private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	 public ShareInvites_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	   this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	 }

	 /**
	  * Static factory returning a new injector; no provider is called here.
	  */
	 public static MembersInjector<ShareInvites> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   return new ShareInvites_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	 }

 
	 /**
	  * Stores the tracker unchecked; passing null clears the field.
	  */
	 public static void injectAnalytics(
	  ShareInvites instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * Writes only googleAnalyticsProvider, so this call leaves the analytics field as it was.
	  */
	 public static void injectGoogleAnalyticsProvider(
	  ShareInvites instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(ShareInvites instance) {
	   // Because the tracker is injected first, a throwing helper provider leaves analytics
	   // already assigned.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	   injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	 }
}
