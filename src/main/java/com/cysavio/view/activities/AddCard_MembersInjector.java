package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import javax.inject.Provider;

/**
 * This class represents AddCard_MembersInjector
 */
public final class AddCard_MembersInjector implements dagger.MembersInjector<AddCard> {
	 private final Provider<AnalyticsTracker> analyticsProvider;

	 public AddCard_MembersInjector(Provider<AnalyticsTracker> analyticsProvider) {
	  this.analyticsProvider = analyticsProvider;
	 }
 
	 /**
	  * The tracker goes into the analytics field, and a null is stored as it is.
	  */
	 public static void injectAnalytics(AddCard instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }

	 @Override
	 public void injectMembers(AddCard instance) {
	  injectAnalytics(instance, analyticsProvider.get());
	 }
	}
