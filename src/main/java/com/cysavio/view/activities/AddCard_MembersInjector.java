package com.cysavio.view.activities;

import com.cysavio.classes.others.AnalyticsTracker;

/**
 * This class represents AddCard_MembersInjector
 */
public final class AddCard_MembersInjector implements dagger.MembersInjector<AddCard> {
 
	 /**
	  * The tracker goes into the appHelper field, and a null is stored as it is.
	  */
	 public static void injectPrimaryDependency(AddCard instance, AnalyticsTracker analytics) {
	  instance.appHelper = analytics;
	 }
	}
