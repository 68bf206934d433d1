package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

/**
 * This class represents EditProfile_MembersInjector
 */
public final class EditProfile_MembersInjector implements dagger.MembersInjector<EditProfile> {
 
	 /**
	  * The tracker is stored as given. A null leaves the field null.
	  */
	 public static void injectPrimaryDependency(EditProfile instance, AnalyticsTracker analytics) {
	  instance.analytics = analytics;
	 }
 
	 /**
	  * This writes a separate field from the primary method, so neither method affects the other.
	  */
	 public static void injectSecondaryDependency(
	  EditProfile instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
	  instance.googleAnalyticsProvider = googleAnalyticsProvider;
	 }
}
