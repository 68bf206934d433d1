package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents LandingPage_MembersInjector
 */
public final class LandingPage_MembersInjector implements dagger.MembersInjector<LandingPage> {
 
	 /**
	  * Both injectors write fields directly, with no null checks and no ordering rule.
	  */
	 public static void injectPrimaryDependency(LandingPage instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * A repeated call replaces the previously stored helper.
	  */
	 public static void injectSecondaryDependency(
	  LandingPage instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }
	}
