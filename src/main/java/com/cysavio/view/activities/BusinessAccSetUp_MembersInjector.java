/*
 * Dagger members injector for BusinessAccSetUp that, on each injectMembers call, takes a
 * FirebaseAnalyticsHelper from its provider and writes it to the instance's
 * googleAnalyticsProvider field.
 */
package com.cysavio.view.activities;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

public final class BusinessAccSetUp_MembersInjector implements dagger.MembersInjector<BusinessAccSetUp> {
	  private final Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider;

	  public BusinessAccSetUp_MembersInjector(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    this.firebaseAnalyticsHelperProvider = firebaseAnalyticsHelperProvider;
	  }

	  /**
	   * Static factory giving the same result as calling the constructor with this provider.
	   */
	  public static MembersInjector<BusinessAccSetUp> create(Provider<FirebaseAnalyticsHelper> firebaseAnalyticsHelperProvider) {
	    return new BusinessAccSetUp_MembersInjector(firebaseAnalyticsHelperProvider);
	  }

	  public static void injectGoogleAnalyticsProvider(BusinessAccSetUp instance,
		FirebaseAnalyticsHelper googleAnalyticsProvider) {
		instance.googleAnalyticsProvider=googleAnalyticsProvider;
	  }

	  @Override
	  public void injectMembers(BusinessAccSetUp instance) {
	    // The provider is queried on every injection rather than once at construction.
	    injectGoogleAnalyticsProvider(instance, firebaseAnalyticsHelperProvider.get());
	  }
}
