package com.cysavio.utilities;

import app.api.entities.Repository;

import g.b;

import i.a.a;

/**
 * This fills Utils through its two setters, with each provider wrapped by g.c.a.a on every
 * injection.
 */
public final class Utils_MembersInjector implements b<Utils> {
  private final a<Repository> repositoryProvider;

  private final a<Scheduler> schedulerProvider;

  public Utils_MembersInjector(
      a<Repository> repositoryProvider, a<Scheduler> schedulerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static b<Utils> create(
      a<Repository> repositoryProvider, a<Scheduler> schedulerProvider) {
    return new Utils_MembersInjector(repositoryProvider, schedulerProvider);
  }

  public static void injectSetRepository(Utils instance, g.a<Repository> repository) {
    instance.setRepository(repository);
  }

  public static void injectSetScheduler(Utils instance, g.a<Scheduler> scheduler) {
    instance.setScheduler(scheduler);
  }

  @Override
  public void injectMembers(Utils instance) {
    // The repository is set before the scheduler. Both setters receive g.a values rather than the
    // providers themselves.
    injectSetRepository(instance, g.c.a.a(repositoryProvider));
    injectSetScheduler(instance, g.c.a.a(schedulerProvider));
  }
}
