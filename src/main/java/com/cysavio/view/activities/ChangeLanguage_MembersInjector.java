/*
 * Dagger members injector for ChangeLanguage: injectMembers asks its single provider for a
 * FirebaseAnalyticsHelper and assigns it to the instance's googleAnalyticsProvider field.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class ChangeLanguage_MembersInjector implements dagger.MembersInjector<ChangeLanguage> {
	  private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	  public ChangeLanguage_MembersInjector(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	  }

	  public static MembersInjector<ChangeLanguage> create(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    return new ChangeLanguage_MembersInjector(firebaseAnalyticsHelperProvider);
	  }

	  /**
	   * The static form sets the field from any helper without going through a provider; the value
	   * is stored as given, even null.
	   */
	  public static void injectGoogleAnalyticsProvider(ChangeLanguage instance,
		  FirebaseAnalyticsHelper googleAnalyticsProvider) {
		instance.googleAnalyticsProvider=googleAnalyticsProvider;
	  }

	  @Override
	  public void injectMembers(ChangeLanguage instance) {
	    // A provider that throws leaves the field unchanged.
	    injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	  }
}
