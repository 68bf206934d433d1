package app.api.entities;

import javax.inject.Provider;

/**
 * Provides RalmedexRequests: each get() builds a new one around the ApiService the wrapped provider
 * gives at that moment.
 */
public final class RalmedexRequests_Factory implements Provider<RalmedexRequests> {
    private final Provider<ApiService> apiServiceProvider;

    private RalmedexRequests_Factory(Provider<ApiService> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static RalmedexRequests_Factory create(Provider<ApiService> apiServiceProvider) {
        return new RalmedexRequests_Factory(apiServiceProvider);
    }

    @Override
    public RalmedexRequests get() {
        return new RalmedexRequests(apiServiceProvider.get());
    }
}
