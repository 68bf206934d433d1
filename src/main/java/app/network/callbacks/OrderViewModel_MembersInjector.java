/*
 * Fills an already created OrderViewModel's repository and scheduler fields from two providers, as
 * the Dagger MembersInjector for that class.
 */
package app.network.callbacks;

import com.cysavio.utilities.Scheduler;

import app.api.entities.RalmedexRequests;

import javax.inject.Provider;

/**
 * These setters write the fields directly with no null check, so a null is stored as given.
 */
public final class OrderViewModel_MembersInjector implements dagger.MembersInjector<OrderViewModel> {
    private final Provider<RalmedexRequests> repositoryProvider;

    private final Provider<Scheduler> schedulerProvider;

    public OrderViewModel_MembersInjector(Provider<RalmedexRequests> repositoryProvider, Provider<Scheduler> schedulerProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public void injectMembers(OrderViewModel instance) {
        // Each injectMembers call asks each provider for a value once, and the repository field is
        // set before the scheduler field.
        injectRepository(instance, repositoryProvider.get());
        injectScheduler(instance, schedulerProvider.get());
    }

    /**
     * This is static, so a value can be written without an injector instance or a provider.
     */
    public static void injectRepository(OrderViewModel instance, RalmedexRequests repository) {
        instance.repository = repository;
    }

    public static void injectScheduler(OrderViewModel instance, Scheduler scheduler) {
        instance.scheduler = scheduler;
    }
}
