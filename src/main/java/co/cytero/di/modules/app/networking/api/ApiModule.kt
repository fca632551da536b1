/*
 * Exposes each service interface to Dagger, either from the shared Gson-based Retrofit or from a
 * private Retrofit built by createApi. createApi pairs a copy of the injected OkHttpClient, with
 * its interceptor list replaced, with scalar and Moshi converters and a plain RxJava 2 call
 * adapter. Those services therefore parse JSON with Moshi and run their calls without the fixed
 * thread pool.
 */
package co.cytero.di.modules.app.networking.api

import co.cytero.core.CoreApplication
import co.cytero.core.api.LogInterceptor
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.api.ChatBannedApi
import co.cytero.core.data.network.api.MomentsApi
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.api.SearchApi
import co.cytero.core.data.network.api.WatchLaterApi
import co.cytero.di.modules.app.networking.RetrofitModule
import co.cytero.videoapp.api.CyteroApi

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import co.cytero.core.api.model.Thumbnail
import retrofit2.converter.scalars.ScalarsConverterFactory

import tv.powr.chat.data.api.LiveChatApi
import tv.powr.log.networklog.NetworkLog
import tv.powr.log.networklog.NetworkLogMessageFormatter

@Module(includes = [RetrofitModule::class])
object ApiModule {

    /**
     * This converter is built on first use and shared by every createApi service.
     * Thumbnail.Scalable.Adapter is registered before the reflective Kotlin factory, so it takes
     * precedence for its type.
     */
    private val retrofitConverter: MoshiConverterFactory by lazy {
        MoshiConverterFactory.create(Moshi.Builder().add(Thumbnail.Scalable.Adapter).add(KotlinJsonAdapterFactory()).build())
    }
    private val retrofitCallAdapter: RxJava2CallAdapterFactory by lazy { RxJava2CallAdapterFactory.create() }

    @Provides
    @Singleton
    fun provideCyteroApi(retrofit: Retrofit): CyteroApi =
        retrofit.create(CyteroApi::class.java)

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi =
        retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun providePlayUrlApi(retrofit: Retrofit): PlayUrlApi =
        retrofit.create(PlayUrlApi::class.java)

    @Provides
    @Singleton
    fun provideChatBannedApi(retrofit: Retrofit): ChatBannedApi =
        retrofit.create(ChatBannedApi::class.java)

    /**
     * Passing the client's own interceptors keeps its application interceptors for analytics,
     * while the search, moments and chat services are given none.
     */
    @Provides
    @Singleton
    fun provideAnalyticsApi(httpClient: OkHttpClient): AnalyticsApi =
        createApi(CoreApplication.config.endpoint, httpClient, httpClient.interceptors)

    /**
     * This is the only service here with a separate base URL, taken from config.searchBaseUrl.
     */
    @Provides
    @Singleton
    fun provideSearchApi(httpClient: OkHttpClient): SearchApi =
        createApi(CoreApplication.config.searchBaseUrl, httpClient, emptyList())

    @Provides
    @Singleton
    fun provideWatchLaterApi(retrofit: Retrofit): WatchLaterApi =
        retrofit.create(WatchLaterApi::class.java)

    @Provides
    fun provideMomentsApi(httpClient: OkHttpClient): MomentsApi =
        createApi(CoreApplication.config.endpoint, httpClient, emptyList())

    @Provides
    @Singleton
    fun provideChatApi(httpClient: OkHttpClient): LiveChatApi =
        createApi(CoreApplication.config.endpoint, httpClient, emptyList())

    /**
     * Scalars is added before Moshi, so String and primitive bodies are handled as plain text
     * before Moshi is consulted.
     */
    private inline fun <reified T> createApi(endpoint: String, httpClient: OkHttpClient, interceptors: List<Interceptor>): T =
        Retrofit.Builder()
            .baseUrl(endpoint)
            .callFactory(clone(httpClient, interceptors))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(retrofitConverter)
            .addCallAdapterFactory(retrofitCallAdapter)
            .build()
            .create(T::class.java)

    // Copies the client, replacing its application interceptors with the given ones
    private fun clone(httpClient: OkHttpClient, interceptors: List<Interceptor>): OkHttpClient = httpClient.newBuilder().also {
        // newBuilder copies the original interceptors, so they are cleared first; otherwise the
        // new list would be appended to them, duplicating every interceptor for the analytics
        // service. The copy still shares the original's connection pool, dispatcher and cookie
        // jar.
        it.interceptors().clear()
        it.interceptors().addAll(interceptors)
    }.build()

    private fun provideLoggingInterceptor(): Interceptor =
        LogInterceptor(NetworkLog.Impl(NetworkLogMessageFormatter.Impl(NetworkLogMessageFormatter.LogLevel.Basic)))
}
