/*
 * Supplies the processor used for ad URLs, bound under the @AdsPlaceholders qualifier. It is built
 * from the app settings, the screen size and the time provider.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.TimeProvider
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import tv.powr.core.data.playback.url.AdsUrlPlaceholdersProcessor
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

@Module
object AdModule {

    @AdsPlaceholders
    @Provides
    fun provideAdsUrlPlaceholdersProcessor(
        appSettings: ApplicationSettings,
        screenSizeProvider: ScreenSizeProvider,
        timeProvider: TimeProvider
    ): UrlPlaceholdersProcessor {
        return AdsUrlPlaceholdersProcessor(appSettings, screenSizeProvider, timeProvider)
    }
}
