/*
 * Dagger members injector for AddPromoCode: injectMembers reads one AnalyticsTracker and one
 * FirebaseAnalyticsHelper from the two providers and stores each in a field of the instance,
 * analytics first.
 */
package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import javax.inject.Provider;

/**
 * This class represents AddPromoCode_MembersInjector
 */
public final class AddPromoCode_MembersInjector implements dagger.MembersInjector<AddPromoCode> {
	 private final Provider<AnalyticsTracker> analyticsProvider;

	 private final Provider<FirebaseAnalyticsHelper> googleAnalyticsProviderProvider;

	 public AddPromoCode_MembersInjector(Provider<AnalyticsTracker> analyticsProvider,
		  Provider<FirebaseAnalyticsHelper> googleAnalyticsProviderProvider) {
	  this.analyticsProvider = analyticsProvider;
	  this.googleAnalyticsProviderProvider = googleAnalyticsProviderProvider;
	 }
 
	 public static void injectAnalytics(
		  AddPromoCode instance, AnalyticsTracker analytics) {
		  instance.analytics = analytics;
	 }
 
	 /**
	  * Stores the helper as given, null included; a null instance throws NullPointerException.
	  */
	 public static void injectGoogleAnalyticsProvider(
	  AddPromoCode instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }

	 @Override
	 public void injectMembers(AddPromoCode instance) {
	  // If the second provider throws, the analytics field has already been set, so the instance
	  // is left only partly injected.
	  injectAnalytics(instance, analyticsProvider.get());
	  injectGoogleAnalyticsProvider(instance, googleAnalyticsProviderProvider.get());
	 }
}
