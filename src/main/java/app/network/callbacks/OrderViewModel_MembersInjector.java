package app.network.callbacks;

import com.cysavio.utilities.Scheduler;

import app.api.entities.RalmedexRequests;

import javax.inject.Provider;

/**
 * These setters write the fields directly with no null check, so a null is stored as given.
 */
public final class OrderViewModel_MembersInjector implements dagger.MembersInjector<OrderViewModel> {
    private final Provider<RalmedexRequests> dependencyProvider;

    private final Provider<Scheduler> schedulerProvider;

    public OrderViewModel_MembersInjector(Provider<RalmedexRequests> dependencyProvider, Provider<Scheduler> schedulerProvider) {
        this.dependencyProvider = dependencyProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public void injectMembers(OrderViewModel instance) {
        injectRepository(instance, dependencyProvider.get());
        injectScheduler(instance, schedulerProvider.get());
    }

    public static void injectRepository(OrderViewModel instance, RalmedexRequests dependency) {
        instance.repository = dependency;
    }

    public static void injectScheduler(OrderViewModel instance, Scheduler dependency) {
        instance.scheduler = dependency;
    }
}
