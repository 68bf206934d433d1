/*
 * Dagger members injector for SelectCountry whose only job is to write an AnalyticsTracker from
 * its provider into the instance's analytics field.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * This class represents SelectCountry_MembersInjector
 */
public final class SelectCountry_MembersInjector implements dagger.MembersInjector<SelectCountry> {
	 private final Provider<AnalyticsTracker> analyticsTrackerProvider;

	 public SelectCountry_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
	   this.analyticsTrackerProvider = analyticsTrackerProvider;
	 }

	 /**
	  * Equivalent to the constructor; the provider is kept for later injections.
	  */
	 public static MembersInjector<SelectCountry> create(Provider<AnalyticsTracker> analyticsTrackerProvider) {
	   return new SelectCountry_MembersInjector(analyticsTrackerProvider);
	 }

 
	 public static void injectAnalytics(
	  SelectCountry instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }

	 @Override
	 public void injectMembers(SelectCountry instance) {
	   // The provider is called on each injection, and its result, even null, goes straight into
	   // the field.
	   injectAnalytics(instance, analyticsTrackerProvider.get());
	 }
}
