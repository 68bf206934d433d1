package com.cysavio.utilities;

import app.api.entities.RalmedexRequests;
import app.di.scoping.DoubleCheck;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * This fills Utils through its two setters, with each provider wrapped by DoubleCheck.lazy
 * on every injection.
 */
public final class Utils_MembersInjector implements MembersInjector<Utils> {
  private final Provider<RalmedexRequests> repositoryProvider;

  private final Provider<Scheduler> schedulerProvider;

  public Utils_MembersInjector(
      Provider<RalmedexRequests> repositoryProvider, Provider<Scheduler> schedulerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static MembersInjector<Utils> create(
      Provider<RalmedexRequests> repositoryProvider, Provider<Scheduler> schedulerProvider) {
    return new Utils_MembersInjector(repositoryProvider, schedulerProvider);
  }

  public static void injectSetRepository(Utils instance, Lazy<RalmedexRequests> repository) {
    instance.setRepository(repository);
  }

  public static void injectSetScheduler(Utils instance, Lazy<Scheduler> scheduler) {
    instance.setScheduler(scheduler);
  }

  @Override
  public void injectMembers(Utils instance) {
    // The repository is set before the scheduler. Both setters receive Lazy values rather than the
    // providers themselves.
    injectSetRepository(instance, DoubleCheck.lazy(repositoryProvider));
    injectSetScheduler(instance, DoubleCheck.lazy(schedulerProvider));
  }
}
