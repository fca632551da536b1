/*
 * Supplies app-wide device and playback settings: whether casting and billing are enabled, and how
 * playable content sources are built. The content source chain nests a play-URL provider inside a
 * post-processing provider. The download provider then wraps that same singleton chain, so offline
 * playback goes through the same outer layers. Each provider's inputs come from the graph, and the
 * Android context is only used to read localized error strings.
 */
package tv.powr.core.di.modules.app

import android.content.Context

import co.cytero.core.CoreApplication
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.data.video.DownloadContentSourceProvider
import co.cytero.core.data.video.PlayUrlContentSourceProvider
import co.cytero.core.data.video.PostProcessContentSourceProvider
import co.cytero.di.modules.app.PlayUrlPlaceholders
import co.cytero.videoapp.R
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.util.ApplicationSettings

import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides
import dagger.Reusable

import javax.inject.Singleton

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.privacy.PrivacyProvider

@Module
object DeviceModule {

    @Provides
    @Singleton
    fun provideCastConfigurationProvider(): CastConfigurationProvider = object : CastConfigurationProvider {
        // we do not want to enable cast on TV devices
        override fun isEnabled() = CoreApplication.config.chromecastAppId.isNotEmpty() && !DeviceUtils.isTV()
    }

    @Provides
    @Reusable
    fun provideBillingConfigurationProvider(): BillingConfigurationProvider =  object : BillingConfigurationProvider {
        // Always reports enabled; the provider is stateless, so Dagger may cache or recreate it
        // under Reusable without changing behaviour.
        override fun isEnabled() = true
    }

    /**
     * The inner provider is built with the API service, app settings and localized messages for
     * the unavailable, geo-blocked, payment and EPG payment cases. The unplayable string is reused
     * when payment options are not provided. The outer provider is then given the user id, privacy
     * and placeholder processors for the sources it returns.
     */
    @Provides
    @Singleton
    fun provideContentSourceProvider(
        playUrlApiService: PlayUrlApiService,
        userIdProvider: UserIdProvider,
        @PlayUrlPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
        context: Context,
        privacyProvider: PrivacyProvider,
        appSettings: ApplicationSettings
    ): ContentSourceProvider = PostProcessContentSourceProvider(
        PlayUrlContentSourceProvider(
            unavailableError = context.getString(R.string.playback_failed_unplayble),
            geoBlockingError = context.getString(R.string.playback_failed_geoblocking),
            paymentError = context.getString(R.string.playback_failed_payment),
            epgPaymentError = context.getString(R.string.subscriptions_for_channel_title),
            paymentOptionsNotProvidedError = context.getString(R.string.playback_failed_unplayble),
            playUrlApiService,
            appSettings
        ),
        userIdProvider,
        privacyProvider,
        urlPlaceholdersProcessor
    )

    /**
     * Receives the singleton ContentSourceProvider above, so the download path and normal playback
     * share one chain instance.
     */
    @Provides
    @Singleton
    fun provideDownloadContentSourceProvider(
        contentSourceProvider: ContentSourceProvider,
        downloadRepository: DownloadRepository
    ): DownloadContentSourceProvider = DownloadContentSourceProvider(
        downloadRepository,
        contentSourceProvider
    )
}
