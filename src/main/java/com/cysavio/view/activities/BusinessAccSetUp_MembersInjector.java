package com.cysavio.view.activities;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class BusinessAccSetUp_MembersInjector implements dagger.MembersInjector<BusinessAccSetUp> {
	  /**
	   * This activity takes only the Firebase helper. No AnalyticsTracker is injected.
	   */
	  public static void injectPrimaryDependency(BusinessAccSetUp instance,
		FirebaseAnalyticsHelper googleAnalyticsProvider) {
		instance.googleAnalyticsProvider=googleAnalyticsProvider;
	  }}
