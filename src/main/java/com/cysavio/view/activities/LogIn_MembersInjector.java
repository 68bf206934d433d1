/*
 * Dagger members injector for LogIn that copies two dependencies into the instance: an
 * AnalyticsTracker into analytics and a FirebaseAnalyticsHelper into googleAnalyticsProvider, both
 * fetched from providers on every injectMembers call.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents LogIn_MembersInjector
 */
public final class LogIn_MembersInjector implements dagger.MembersInjector<LogIn> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	 private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	 public LogIn_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	   this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	 }

	 /**
	  * Factory that passes both providers on unchanged; argument order must match the constructor,
	  * tracker first.
	  */
	 public static MembersInjector<LogIn> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   return new LogIn_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	 }

 
	 public static void injectAnalytics(LogIn instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * Plain field write with no null check on either argument.
	  */
	 public static void injectGoogleAnalyticsProvider(
	  LogIn instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(LogIn instance) {
	   // Injecting the same instance twice calls both providers again and overwrites both fields.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	   injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	 }
}
