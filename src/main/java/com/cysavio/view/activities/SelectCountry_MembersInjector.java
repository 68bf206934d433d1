package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * This class represents SelectCountry_MembersInjector
 */
public final class SelectCountry_MembersInjector implements dagger.MembersInjector<SelectCountry> {
 
	 /**
	  * The field is written directly, so it must be visible within this package.
	  */
	 public static void injectPrimaryDependency(
	  SelectCountry instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
	}
