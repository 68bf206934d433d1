package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents SignUp_MembersInjector
 */
public final class SignUp_MembersInjector implements dagger.MembersInjector<SignUp> {
 
	 /**
	  * This writes the field directly. A second call overwrites the earlier tracker.
	  */
	 public static void injectPrimaryDependency(SignUp instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * This is independent of the primary injection, so the order of calls does not matter.
	  */
	 public static void injectSecondaryDependency(
	  SignUp instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }
	}
