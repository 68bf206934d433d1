/*
 * Dagger members injector for SignUp that, on each injectMembers call, takes an AnalyticsTracker
 * and a FirebaseAnalyticsHelper from two providers and stores them in the instance's analytics and
 * googleAnalyticsProvider fields.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents SignUp_MembersInjector
 */
public final class SignUp_MembersInjector implements dagger.MembersInjector<SignUp> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	 private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	 public SignUp_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	   this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	 }

	 /**
	  * Passes both providers to the constructor; nothing is fetched until injection.
	  */
	 public static MembersInjector<SignUp> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	   return new SignUp_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	 }

 
	 /**
	  * Direct assignment with no check; a null instance throws NullPointerException.
	  */
	 public static void injectAnalytics(SignUp instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 public static void injectGoogleAnalyticsProvider(
	  SignUp instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(SignUp instance) {
	   // Order here is tracker then helper; a provider that throws stops injection at that point,
	   // leaving any field already written still set.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	   injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	 }
}
