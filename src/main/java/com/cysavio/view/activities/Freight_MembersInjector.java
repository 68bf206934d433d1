package com.cysavio.view.activities;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class Freight_MembersInjector implements dagger.MembersInjector<Freight> {
	  /**
	   * Here the analytics field holds a FirebaseAnalyticsHelper, not an AnalyticsTracker.
	   */
	  public static void injectPrimaryDependency(Freight instance,
		  FirebaseAnalyticsHelper analytics) {
		instance.analytics=analytics;
	  }
	}
