/*
 * Wraps each provide method in a javax.inject Provider so the component can chain them. Factories
 * with no inputs call NetworkModule directly. The first three hold an AppDependencies instance,
 * and the rest hold Providers for their inputs and call get() on each one inside their own get().
 * None of them caches, so every get() runs the provide method again and pulls fresh inputs through
 * the chain. Each create is @JvmStatic on its companion, so Java code calls it as a plain static
 * method.
 */
package app.di

import app.api.entities.ApiService
import app.api.entities.ApiServiceHolder
import app.api.interceptors.AcceptLanguageInterceptor
import app.api.interceptors.AccessTokenInterceptor
import app.api.interceptors.NetworkConnectionInterceptor
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.utilities.Scheduler
import com.cysavio.utilities.StorageUtils
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import javax.inject.Provider

// The factories DaggerAppComponent builds its bindings from: each one calls the provide method of
// AppDependencies or NetworkModule that makes its value.

class AnalyticsModule_ProvideAnalyticsTrackerFactory(private val module: AppDependencies) : Provider<AnalyticsTracker> {
    /**
     * Each get() calls provideAnalyticsTracker on the AppDependencies instance given at creation.
     */
    override fun get() = module.provideAnalyticsTracker()

    companion object {
        // Without @JvmStatic, Java code would have to reach create through the Companion field.
        @JvmStatic
        fun create(module: AppDependencies) = AnalyticsModule_ProvideAnalyticsTrackerFactory(module)
    }
}

class AppDependencies_ProvideFirebaseAnalyticsHelperFactory(private val module: AppDependencies) : Provider<FirebaseAnalyticsHelper> {
    override fun get() = module.provideFirebaseAnalyticsHelper()

    companion object {
        @JvmStatic
        fun create(module: AppDependencies) = AppDependencies_ProvideFirebaseAnalyticsHelperFactory(module)
    }
}

/**
 * Despite its name, this factory takes the Scheduler from AppDependencies, like the two factories
 * above.
 */
class SchedulerModule_ProvideSchedulerFactory(private val module: AppDependencies) : Provider<Scheduler> {
    override fun get() = module.provideScheduler()

    companion object {
        @JvmStatic
        fun create(module: AppDependencies) = SchedulerModule_ProvideSchedulerFactory(module)
    }
}

/**
 * It holds no state, so one instance can serve any number of get() calls.
 */
class GsonModule_ProvideGsonFactory : Provider<Gson> {
    override fun get() = NetworkModule.provideGson()

    companion object {
        @JvmStatic
        fun create() = GsonModule_ProvideGsonFactory()
    }
}

class LoggingModule_ProvideLoggingInterceptorFactory : Provider<HttpLoggingInterceptor> {
    override fun get() = NetworkModule.provideLoggingInterceptor()

    companion object {
        @JvmStatic
        fun create() = LoggingModule_ProvideLoggingInterceptorFactory()
    }
}

/**
 * The access-token and API-service factories each get the holder from the Provider they are given.
 * Whether they share one holder depends on that Provider, not on this factory.
 */
class ApiServiceHolderModule_ProvideApiServiceHolderFactory : Provider<ApiServiceHolder> {
    override fun get() = NetworkModule.provideApiServiceHolder()

    companion object {
        @JvmStatic
        fun create() = ApiServiceHolderModule_ProvideApiServiceHolderFactory()
    }
}

class NetworkModule_ProvideStorageUtilsFactory : Provider<StorageUtils> {
    override fun get() = NetworkModule.provideStorageUtils()

    companion object {
        @JvmStatic
        fun create() = NetworkModule_ProvideStorageUtilsFactory()
    }
}

class NetworkModule_ProvideAccessTokenInterceptorFactory(
    private val holder: Provider<ApiServiceHolder>, private val storageUtils: Provider<StorageUtils>
) : Provider<AccessTokenInterceptor> {
    /**
     * Kotlin evaluates the arguments left to right, so the holder is fetched before StorageUtils
     * on every get().
     */
    override fun get() = NetworkModule.provideAccessTokenInterceptor(holder.get(), storageUtils.get())

    companion object {
        @JvmStatic
        fun create(holder: Provider<ApiServiceHolder>, storageUtils: Provider<StorageUtils>) =
            NetworkModule_ProvideAccessTokenInterceptorFactory(holder, storageUtils)
    }
}

class NetworkModule_ProvideNetworkConnectionInterceptorFactory : Provider<NetworkConnectionInterceptor> {
    override fun get() = NetworkModule.provideNetworkConnectionInterceptor()

    companion object {
        @JvmStatic
        fun create() = NetworkModule_ProvideNetworkConnectionInterceptorFactory()
    }
}

class NetworkModule_ProvideAcceptLanguageInterceptorFactory : Provider<AcceptLanguageInterceptor> {
    override fun get() = NetworkModule.provideAcceptLanguageInterceptor()

    companion object {
        @JvmStatic
        fun create() = NetworkModule_ProvideAcceptLanguageInterceptorFactory()
    }
}

class OkHttpClientModule_ProvideOkHttpClientFactory(
    private val logging: Provider<HttpLoggingInterceptor>,
    private val accessToken: Provider<AccessTokenInterceptor>,
    private val networkConnection: Provider<NetworkConnectionInterceptor>,
    private val acceptLanguage: Provider<AcceptLanguageInterceptor>
) : Provider<OkHttpClient> {
    /**
     * Each get() pulls all four interceptors anew, so without caching elsewhere, each client gets
     * its own interceptor instances.
     */
    override fun get() = NetworkModule.provideOkHttpClient(
        logging.get(), accessToken.get(), networkConnection.get(), acceptLanguage.get()
    )

    companion object {
        @JvmStatic
        fun create(
            logging: Provider<HttpLoggingInterceptor>,
            accessToken: Provider<AccessTokenInterceptor>,
            networkConnection: Provider<NetworkConnectionInterceptor>,
            acceptLanguage: Provider<AcceptLanguageInterceptor>
        ) = OkHttpClientModule_ProvideOkHttpClientFactory(logging, accessToken, networkConnection, acceptLanguage)
    }
}

class RetrofitModule_ProvideRetrofitFactory(
    private val gson: Provider<Gson>, private val okHttpClient: Provider<OkHttpClient>
) : Provider<Retrofit> {
    /**
     * Example: one get() here calls gson.get() and okHttpClient.get(). The client Provider then
     * calls its four interceptor Providers, so at least six provider calls happen before
     * provideRetrofit runs.
     */
    override fun get() = NetworkModule.provideRetrofit(gson.get(), okHttpClient.get())

    companion object {
        @JvmStatic
        fun create(gson: Provider<Gson>, okHttpClient: Provider<OkHttpClient>) =
            RetrofitModule_ProvideRetrofitFactory(gson, okHttpClient)
    }
}

class ApiServiceModule_ProvideApiServiceFactory(
    private val retrofit: Provider<Retrofit>, private val holder: Provider<ApiServiceHolder>
) : Provider<ApiService> {
    /**
     * retrofit.get() runs first, so the whole client chain is built before the holder is fetched.
     */
    override fun get() = NetworkModule.provideApiService(retrofit.get(), holder.get())

    companion object {
        @JvmStatic
        fun create(retrofit: Provider<Retrofit>, holder: Provider<ApiServiceHolder>) =
            ApiServiceModule_ProvideApiServiceFactory(retrofit, holder)
    }
}
