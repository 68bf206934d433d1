/*
 * Assigns an analytics helper to a DriverPairingAdapter's googleAnalyticsProvider field. create
 * wraps a Provider. injectMembers pulls one helper from it per call and passes it to
 * injectGoogleAnalyticsProvider, which callers can also use directly with a helper they already
 * hold.
 */
package app.adapters;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the adapter's analytics helper, with no null check.
 */
public final class DriverPairingAdapter_MembersInjector implements MembersInjector<DriverPairingAdapter> {
    private final Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider;

    public DriverPairingAdapter_MembersInjector(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        this.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    public static MembersInjector<DriverPairingAdapter> create(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        return new DriverPairingAdapter_MembersInjector(googleAnalyticsProvider);
    }

    public static void injectGoogleAnalyticsProvider(DriverPairingAdapter instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        // A plain field write, so the field must be reachable from this package.
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(DriverPairingAdapter instance) {
        // A fresh get() per call, so two adapters share a helper only if the Provider returns the
        // same one.
        injectGoogleAnalyticsProvider(instance, googleAnalyticsProvider.get());
    }
}
