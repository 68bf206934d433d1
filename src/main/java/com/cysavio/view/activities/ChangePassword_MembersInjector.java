/*
 * Dagger members injector for ChangePassword that fills two fields on each injectMembers call:
 * analytics from an AnalyticsTracker provider, then googleAnalyticsProvider from a
 * FirebaseAnalyticsHelper provider. Both providers are kept from construction and queried anew
 * every time.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents ChangePassword_MembersInjector
 */
public final class ChangePassword_MembersInjector implements dagger.MembersInjector<ChangePassword> {
	  private final Provider<AnalyticsTracker> analyticsTrackerProvider;
	  private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	  public ChangePassword_MembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    this.analyticsTrackerProvider = analyticsTrackerProvider;
	    this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	  }

	  /**
	   * Static factory that only passes both providers to the constructor, in the same order.
	   */
	  public static MembersInjector<ChangePassword> create(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    return new ChangePassword_MembersInjector(analyticsTrackerProvider, firebaseAnalyticsHelperProvider);
	  }

 
	  /**
	   * Assigns the tracker unchecked; a null tracker is stored and a null instance throws
	   * NullPointerException.
	   */
	  public static void injectAnalytics(ChangePassword instance, AnalyticsTracker analytics) {
			instance.analytics=analytics;
	  }
  
  /**
   * This is independent of injectAnalytics, and either one can run first.
   */
  public static void injectGoogleAnalyticsProvider(ChangePassword instance,
	  FirebaseAnalyticsHelper googleAnalyticsProvider) {
	instance.googleAnalyticsProvider=googleAnalyticsProvider;
  }

	  @Override
	  public void injectMembers(ChangePassword instance) {
	    // Because the tracker is set first, an exception from the second provider leaves analytics
	    // set and googleAnalyticsProvider untouched.
	    injectAnalytics(instance, analyticsTrackerProvider.get());
	    injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	  }
}
