/*
 * Assembles one shared Retrofit from the injected OkHttpClient, a Gson converter and an RxJava 2
 * call adapter; Dagger supplies the Gson and client from the included modules and passes them into
 * provideRetrofit.
 */
package co.cytero.di.modules.app.networking

import co.cytero.core.CoreApplication
import co.cytero.di.modules.app.networking.http.HttpModule
import co.cytero.di.modules.app.networking.json.GsonModule

import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module(includes = [GsonModule::class, HttpModule::class])
object RetrofitModule {

    /**
     * The base URL is read from the app config only once, when this singleton is first built.
     */
    @Provides
    @Singleton
    fun provideRetrofit(httpClient: OkHttpClient, converterFactory: Converter.Factory, callAdapterFactory: CallAdapter.Factory): Retrofit = Retrofit.Builder()
            .baseUrl(CoreApplication.config.endpoint)
            .client(httpClient)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(callAdapterFactory)
            .build()

    @Provides
    fun provideConverterFactory(gson: Gson): Converter.Factory = GsonConverterFactory.create(gson)

    @Provides
    @Singleton
    fun provideCallAdapterFactory(): CallAdapter.Factory {

        // Eight fixed threads cap how many of these calls run at once, and the pool is created
        // only once because the factory is a singleton.
        val scheduler = Schedulers.from(Executors.newFixedThreadPool(8))

        return RxJava2CallAdapterFactory.createWithScheduler(scheduler)
    }
}
