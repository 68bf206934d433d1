package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents ShareInvites_MembersInjector
 */

public final class ShareInvites_MembersInjector implements dagger.MembersInjector<ShareInvites> {
 
	 /**
	  * Each method writes one field and reads nothing else, so they can run in either order.
	  */
	 public static void injectPrimaryDependency(
	  ShareInvites instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * A null helper is stored without a check.
	  */
	 public static void injectSecondaryDependency(
	  ShareInvites instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }
	}
