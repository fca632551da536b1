/*
 * Builds the single OkHttpClient used across the app, with an in-memory cookie jar and two
 * application interceptors built from app settings, the config and the AppsFlyer id.
 */
package co.cytero.di.modules.app.networking.http

import android.content.Context

import co.cytero.core.CoreApplication
import co.cytero.core.api.AppsFlyerHeaderRequestInterceptor
import co.cytero.core.api.LogInterceptor
import co.cytero.core.api.CyteroApiRequestInterceptor
import co.cytero.core.util.AppUtil
import co.cytero.videoapp.util.AppSettings

import com.appsflyer.AppsFlyerLib

import dagger.Module
import dagger.Provides

import java.net.CookieManager
import java.net.CookiePolicy

import javax.inject.Singleton

import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

import tv.powr.log.networklog.NetworkLog
import tv.powr.log.networklog.NetworkLogMessageFormatter

@Module
object HttpModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(context: Context): OkHttpClient = OkHttpClient.Builder().apply {
        cookieJar(provideCookieJar())

        // Interceptors run in the order they are added. The microsite, source and version are read
        // once when this singleton is built, not on each request.
        addInterceptor(provideApiRequestInterceptor(context))
        addInterceptor(provideAppsFlyerInterceptor(context))
    }.build()

    /**
     * A null store makes CookieManager keep cookies in memory, so they last only as long as the
     * process.
     */
    private fun provideCookieJar(): CookieJar = CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER).run(::JavaNetCookieJar)

    private fun provideApiRequestInterceptor(context: Context): Interceptor = CyteroApiRequestInterceptor(
        AppSettings.getMicrosite(),
        AppUtil.getSource(context),
        CoreApplication.config.versionName
    )

    private fun provideAppsFlyerInterceptor(context: Context): Interceptor {
        // Falls back to an empty id when AppsFlyer analytics is off or the SDK returns null.
        val uid = if (CoreApplication.config.hasAppsflyerAnalytics) AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: "" else ""
        return AppsFlyerHeaderRequestInterceptor(uid)
    }

    private fun provideLoggingInterceptor(): Interceptor =
        LogInterceptor(NetworkLog.Impl(NetworkLogMessageFormatter.Impl(NetworkLogMessageFormatter.LogLevel.Basic)))
}
