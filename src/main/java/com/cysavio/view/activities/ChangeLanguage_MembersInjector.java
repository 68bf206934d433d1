package com.cysavio.view.activities;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class ChangeLanguage_MembersInjector implements dagger.MembersInjector<ChangeLanguage> {
	  /**
	   * Only the Firebase helper is set here, stored as given with no null check.
	   */
	  public static void injectPrimaryDependency(ChangeLanguage instance,
		  FirebaseAnalyticsHelper googleAnalyticsProvider) {
		instance.googleAnalyticsProvider=googleAnalyticsProvider;
	  }}
