/*
 * Fills the adapter's lateinit googleAnalyticsProvider field from a Provider. create wraps the
 * Provider. injectMembers asks it for a helper and hands that to the static setter. Until that
 * runs on an adapter, reading the field throws UninitializedPropertyAccessException.
 */
package app.adapters;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the adapter's analytics helper, with no null check.
 */
public final class CarrierTypeAdapter_MembersInjector implements MembersInjector<CarrierTypeAdapter> {
    private final Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider;

    public CarrierTypeAdapter_MembersInjector(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        this.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    public static MembersInjector<CarrierTypeAdapter> create(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        return new CarrierTypeAdapter_MembersInjector(googleAnalyticsProvider);
    }

    /**
     * Writes the field directly, which works because a public lateinit property exposes a public
     * backing field. It can be called with a ready helper, without an injector instance.
     */
    public static void injectGoogleAnalyticsProvider(CarrierTypeAdapter instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(CarrierTypeAdapter instance) {
        // get() runs on each call, so every injected adapter receives whatever the Provider
        // returns at that moment.
        injectGoogleAnalyticsProvider(instance, googleAnalyticsProvider.get());
    }
}
