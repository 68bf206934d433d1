/*
 * Dagger module that wires the HTTP stack: a lenient Gson, an OkHttp client with a fixed
 * interceptor order, Retrofit, and ApiService. AccessTokenInterceptor cannot take ApiService
 * directly, because ApiService is built from the client that contains the interceptor. It reaches
 * the service through an ApiServiceHolder, which provideApiService fills.
 */
package app.di

import app.api.entities.ApiService
import app.api.entities.ApiServiceHolder
import app.api.interceptors.AccessTokenInterceptor
import app.api.interceptors.AcceptLanguageInterceptor
import app.api.interceptors.BackendHostInterceptor
import app.api.interceptors.ContentTypeInterceptor
import app.api.interceptors.NetworkConnectionInterceptor
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cysavio.utilities.StorageUtils
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

@Module
object NetworkModule {
    @Provides
    @JvmStatic
    fun provideApiServiceHolder(): ApiServiceHolder {
        return ApiServiceHolder()
    }
    @Provides
    @JvmStatic
    fun provideStorageUtils(): StorageUtils{
        // Returns the StorageUtils object itself rather than a new instance.
        return StorageUtils
    }

    @Provides
    @JvmStatic
    fun provideNetworkConnectionInterceptor(): NetworkConnectionInterceptor{
        return NetworkConnectionInterceptor()
    }

    @Provides
    @JvmStatic
    fun provideAccessTokenInterceptor(nodeApiInterfaceServiceHolder: ApiServiceHolder,
                                      storageUtils: StorageUtils
    ): AccessTokenInterceptor{
        return AccessTokenInterceptor(nodeApiInterfaceServiceHolder,storageUtils)
    }

    @Provides
    @JvmStatic
    fun provideAcceptLanguageInterceptor(): AcceptLanguageInterceptor{
        return AcceptLanguageInterceptor()
    }

    @Provides
    @JvmStatic
    fun provideRetrofit(gson: Gson,okHttpClient: OkHttpClient): Retrofit {
        return  Retrofit.Builder()
            .baseUrl("https://auth.app.example/v1/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
    }


    @Provides
    @JvmStatic
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        // Created at its default level, which logs nothing until a level is set.
        return HttpLoggingInterceptor()
    }



    @Provides
    @JvmStatic
    fun provideOkHttpClient(interceptor: HttpLoggingInterceptor,
                            accessTokenInterceptor: AccessTokenInterceptor,
                            networkConnectionInterceptor: NetworkConnectionInterceptor,
                            acceptLanguageInterceptor: AcceptLanguageInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order they are added. The connectivity check comes
        // first, then the Content-Type and Accept-Language headers, then token handling, then
        // logging, and BackendHostInterceptor runs last. Each chain.proceed retry by
        // AccessTokenInterceptor passes through logging and BackendHostInterceptor again.
        return OkHttpClient.Builder()
            .addInterceptor(networkConnectionInterceptor)
            .addInterceptor(ContentTypeInterceptor())
            .addInterceptor(acceptLanguageInterceptor)
            .addInterceptor(accessTokenInterceptor)
            .addInterceptor(interceptor)
            .addInterceptor(BackendHostInterceptor())
            .connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .build()
    }

    @Provides
    @JvmStatic
    fun provideGson(): Gson {
        // LOWER_CASE_WITH_UNDERSCORES maps a field such as orderStatus to order_status. setLenient
        // also accepts relaxed JSON such as unquoted names.
        return GsonBuilder()
            .setFieldNamingPolicy(
                FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setLenient()
            .create()
    }


    @Provides
    @JvmStatic
    fun provideApiService(
        retrofit: Retrofit,nodeApiInterfaceServiceHolder: ApiServiceHolder):
            ApiService {
        // Stores the created proxy in the holder passed in. refreshAccessToken returns null while
        // the holder it reads is still empty.
        val value = retrofit.create(ApiService::class.java)
        nodeApiInterfaceServiceHolder.setApiService(value)
        return value
    }

}
