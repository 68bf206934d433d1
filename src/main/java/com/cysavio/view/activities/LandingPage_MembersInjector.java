/*
 * Dagger members injector for LandingPage: each injectMembers call asks one provider for an
 * AnalyticsTracker and another for a FirebaseAnalyticsHelper, then assigns them to the instance's
 * analytics and googleAnalyticsProvider fields in that order.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents LandingPage_MembersInjector
 */
public final class LandingPage_MembersInjector implements dagger.MembersInjector<LandingPage> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	 private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	 public LandingPage_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	   this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	 }

	 /**
	  * Same as the constructor; neither provider is called until injectMembers runs.
	  */
	 public static MembersInjector<LandingPage> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   return new LandingPage_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	 }

 
	 /**
	  * The tracker is stored as passed, so a null from the provider ends up in the field.
	  */
	 public static void injectAnalytics(LandingPage instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 public static void injectGoogleAnalyticsProvider(
	  LandingPage instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(LandingPage instance) {
	   // A failure in the first provider stops injection before either field is written.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	   injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	 }
}
