package app.network.callbacks;

import com.cysavio.utilities.Scheduler;

import app.api.entities.Requests;

/**
 * These setters write the fields directly with no null check, so a null is stored as given.
 */
public final class ComponentInjector implements dagger.MembersInjector<OrderViewModel> {
    public static void setDependency(OrderViewModel instance, Requests dependency) {
        instance.repository = dependency;
    }

    public static void setScheduler(OrderViewModel instance, Scheduler dependency) {
        instance.scheduler = dependency;
    }
}
