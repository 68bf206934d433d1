package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents LogIn_MembersInjector
 */
public final class LogIn_MembersInjector implements dagger.MembersInjector<LogIn> {
 
	 /**
	  * The field is assigned directly, so it must stay visible within this package.
	  */
	 public static void injectPrimaryDependency(LogIn instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * This is independent of the tracker injection, and a null is stored as it is.
	  */
	 public static void injectSecondaryDependency(
	  LogIn instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }
}
