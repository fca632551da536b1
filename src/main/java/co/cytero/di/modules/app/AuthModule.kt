/*
 * Wires authentication and the session. SessionStorage and SessionManager are both built around
 * Session.getInstance(), with the manager layered over the storage. SessionManager is also exposed
 * as SessionTypeSource. AuthService combines the session manager, the API service, the anonymous
 * and device ids, the microsite, auth analytics and an auth-enabled flag. Both the phone and TV
 * interactors wrap that single AuthService, while the ad-tracking UserIdProvider is only
 * @Reusable.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.AnonymousUserIdProvider
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.auth.SessionStorage
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.service.AuthApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.domain.auth.AuthInteractorPhone
import co.cytero.videoapp.util.ApplicationSettings

import com.google.gson.Gson
import com.pelrotec.common.ads.AdTrackingUserIdProvider
import com.pelrotec.common.ads.AdsPrivacyService
import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides
import dagger.Reusable

import javax.inject.Singleton

@Module
object AuthModule {

    @Singleton
    @Provides
    fun provideAnonymousUserIdProvider(context: Context): AnonymousUserIdProvider {
        return AnonymousUserIdProvider.Impl(context)
    }

    @Singleton
    @Provides
    fun provideAuthService(
            sessionManager: SessionManager,
            disposable: GlobalDisposable,
            anonymousUserIdProvider: AnonymousUserIdProvider,
            apiService: AuthApiService,
            deviceIdProvider: DeviceIdProvider,
            micrositeProvider: MicrositeProvider,
            analytics: AuthAnalytics,
            applicationSettings: ApplicationSettings
    ): AuthService {
        // The constructor's argument order differs from this method's parameters. Only the
        // isUserAuthEnabled value is taken from ApplicationSettings, so a later change to that
        // setting does not reach this singleton.
        return AuthService.Impl(
                sessionManager,
                disposable,
                apiService,
                analytics,
                anonymousUserIdProvider,
                micrositeProvider,
                deviceIdProvider,
                applicationSettings.isUserAuthEnabled
        )
    }

    /**
     * Passes the result of Session.getInstance(), the same call provideSessionManager makes,
     * together with the Context.
     */
    @Singleton
    @Provides
    fun provideSessionStorage(context: Context): SessionStorage = SessionStorage.Impl(
            Session.getInstance(),
            context
    )

    /**
     * Depends on SessionStorage, so Dagger builds the storage first. The manager then works over
     * the same Session.getInstance() result.
     */
    @Singleton
    @Provides
    fun provideSessionManager(sessionStorage: SessionStorage): SessionManager = SessionManager.Impl(
            Session.getInstance(),
            sessionStorage
    )

    @Singleton
    @Provides
    fun provideSessionTypeSource(sessionManager: SessionManager): SessionTypeSource = sessionManager

    @Singleton
    @Provides
    fun provideAuthInteractorPhone(authService: AuthService): AuthInteractorPhone = AuthInteractorPhone.Impl(authService)

    @Singleton
    @Provides
    fun provideAuthInteractorTv(authService: AuthService): AuthInteractorTv = AuthInteractorTv.Impl(authService)

    @Singleton
    @Provides
    fun provideAuthApiService(
            commonPipelines: CommonPipelines,
            authApi: AuthApi,
            gson: Gson
    ): AuthApiService {
        // The constructor takes authApi first, then the pipelines and Gson, which differs from
        // this method's parameter order.
        return AuthApiService.Impl(
                authApi,
                commonPipelines,
                gson
        )
    }

    @Reusable
    @Provides
    fun provideUserIdProvider(
        sessionManager: SessionManager,
        adsPrivacyService: AdsPrivacyService,
        applicationSettings: ApplicationSettings,
        schedulers: SchedulersSet
    ): UserIdProvider {
        return AdTrackingUserIdProvider(
            adsPrivacyService,
            sessionManager,
            applicationSettings,
            schedulers
        )
    }
}
