/*
 * Dagger members injector for EditProfile: injectMembers gets an AnalyticsTracker and a
 * FirebaseAnalyticsHelper from the providers given at construction and writes them to the
 * analytics and googleAnalyticsProvider fields.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents EditProfile_MembersInjector
 */
public final class EditProfile_MembersInjector implements dagger.MembersInjector<EditProfile> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	 private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	 public EditProfile_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	   this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	 }

	 /**
	  * Builds an injector around the two providers without calling either of them.
	  */
	 public static MembersInjector<EditProfile> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   return new EditProfile_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	 }

 
	 public static void injectAnalytics(EditProfile instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * Each setter writes one field directly, so the two can be called separately and in either
	  * order.
	  */
	 public static void injectGoogleAnalyticsProvider(
	  EditProfile instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(EditProfile instance) {
	   // Both get calls happen on each injection; the providers' scope decides whether the same
	   // objects come back each time.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	   injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	 }
}
