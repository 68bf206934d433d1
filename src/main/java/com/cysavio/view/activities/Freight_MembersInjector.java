package com.cysavio.view.activities;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Freight_MembersInjector implements dagger.MembersInjector<Freight> {
	  private final Provider<FirebaseAnalyticsHelper> analyticsProvider;

	  public Freight_MembersInjector(Provider<FirebaseAnalyticsHelper> analyticsProvider) {
		this.analyticsProvider = analyticsProvider;
	  }

	  public static MembersInjector<Freight> create(Provider<FirebaseAnalyticsHelper> analyticsProvider) {
		return new Freight_MembersInjector(analyticsProvider);
	  }

	  /**
	   * Here the analytics field holds a FirebaseAnalyticsHelper, not an AnalyticsTracker.
	   */
	  public static void injectPrimaryDependency(Freight instance,
		  FirebaseAnalyticsHelper analytics) {
		instance.analytics=analytics;
	  }

	  @Override
	  public void injectMembers(Freight instance) {
		injectPrimaryDependency(instance, analyticsProvider.get());
	  }
	}
