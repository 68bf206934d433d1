package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents ChangePassword_MembersInjector
 */
public final class ChangePassword_MembersInjector implements dagger.MembersInjector<ChangePassword> {
 
	  /**
	   * Both methods assign fields directly, so those fields must stay visible within this
	   * package.
	   */
	  public static void injectPrimaryDependency(ChangePassword instance, AnalyticsTracker analytics) {
			instance.analytics=analytics;
	  }
  
  /**
   * This is independent of injectPrimaryDependency, and either one can run first.
   */
  public static void injectSecondaryDependency(ChangePassword instance,
	  FirebaseAnalyticsHelper googleAnalyticsProvider) {
	instance.googleAnalyticsProvider=googleAnalyticsProvider;
  }
}
