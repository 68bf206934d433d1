/*
 * Dagger members injector for Freight that sets one field, googleAnalyticsProvider, from a
 * FirebaseAnalyticsHelper provider whenever injectMembers runs.
 */
package com.cysavio.view.activities;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Freight_MembersInjector implements dagger.MembersInjector<Freight> {
	  private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	  public Freight_MembersInjector(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
		this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	  }

	  /**
	   * Factory wrapper over the constructor; the provider is stored, not called.
	   */
	  public static MembersInjector<Freight> create(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
		return new Freight_MembersInjector(firebaseAnalyticsHelperProvider);
	  }

	  /**
	   * As on the other screens, the googleAnalyticsProvider field holds the FirebaseAnalyticsHelper.
	   */
	  public static void injectGoogleAnalyticsProvider(Freight instance,
		  FirebaseAnalyticsHelper googleAnalyticsProvider) {
		instance.googleAnalyticsProvider=googleAnalyticsProvider;
	  }

	  @Override
	  public void injectMembers(Freight instance) {
		// Calling injectMembers again replaces the field with whatever the provider returns next;
		// a null instance throws NullPointerException inside the setter.
		injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	  }
	}
