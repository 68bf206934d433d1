package app.adapters;

import com.cysavio.classes.others.FirebaseAnalyticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the adapter's analytics helper, with no null check.
 */
public final class VendorAdapter2_MembersInjector implements MembersInjector<VendorAdapter2> {
    private final Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider;

    public VendorAdapter2_MembersInjector(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        this.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    public static MembersInjector<VendorAdapter2> create(Provider<FirebaseAnalyticsHelper> googleAnalyticsProvider) {
        return new VendorAdapter2_MembersInjector(googleAnalyticsProvider);
    }

    public static void injectGoogleAnalyticsProvider(VendorAdapter2 instance, FirebaseAnalyticsHelper googleAnalyticsProvider) {
        instance.googleAnalyticsProvider = googleAnalyticsProvider;
    }

    @Override
    public void injectMembers(VendorAdapter2 instance) {
        injectGoogleAnalyticsProvider(instance, googleAnalyticsProvider.get());
    }
}
