package app.api.entities;

import javax.inject.Provider;

/**
 * Provides RalmedexRequests: each get() builds a new one around the ApiService the wrapped provider
 * gives at that moment.
 */
public final class Repository implements Provider<RalmedexRequests> {
    private final Provider<ApiService> apiServiceProvider;

    private Repository(Provider<ApiService> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static Repository create(Provider<ApiService> apiServiceProvider) {
        return new Repository(apiServiceProvider);
    }

    @Override
    public RalmedexRequests get() {
        return new RalmedexRequests(apiServiceProvider.get());
    }
}
