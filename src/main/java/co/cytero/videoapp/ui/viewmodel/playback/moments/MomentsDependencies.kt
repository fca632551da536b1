/*
 * Declares the collaborators that the video moments feature obtains from its host through one
 * provide method each. These cover ads, settings, cache, cast button state, watch-history
 * progress, the moments API and config, permissions, schedulers, session type, time and string
 * formatting, touch-exploration state, the autoplay setting and user id. The interface only
 * declares what must be supplied, so the host decides how each object is built or shared.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.moments.MomentsConfigProvider
import co.cytero.core.data.moments.MomentsSource
import co.cytero.core.data.network.service.MomentsApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider
import co.cytero.core.data.profile.UserIdSource
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.util.ApplicationSettings

interface MomentsDependencies {
    fun provideAdsProvider(): AdsProvider
    fun provideApplicationSettings(): ApplicationSettings
    fun provideCacheRepository(): ICacheRepository
    fun provideCastButtonStatusHolder(): CastButtonStatusHolder
    fun provideHistoryProgressRepository(): IHistoryProgressRepository
    fun provideMomentsApiService(): MomentsApiService
    fun provideMomentsConfigProvider(): MomentsConfigProvider
    /**
     * Returns a factory rather than a source, so callers create their own MomentsSource instances.
     */
    fun provideMomentsSourceFactory(): MomentsSource.Factory
    fun providePermissionsProvider(): PermissionsProvider
    /**
     * The schedulers set includes the main scheduler that the moment view model observes on before
     * touching views.
     */
    fun provideSchedulersSet(): SchedulersSet
    fun provideSessionTypeSource(): SessionTypeSource
    fun provideTimeDateFormatter(): TimeDateFormatter
    fun provideStringResources(): StringResources
    fun provideTouchExplorationStateProvider(): TouchExplorationStateProvider
    fun provideAutoPlaySettingProvider(): AutoPlaySettingProvider
    fun provideUserIdSource(): UserIdSource
}
