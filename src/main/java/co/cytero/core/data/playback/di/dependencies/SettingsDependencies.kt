/*
 * Lists what a host must provide to the player settings feature, one provide method per object.
 * The settings code takes its storage, sources, services, analytics, permissions and schedulers
 * from these calls instead of building them. A setting that needs another object therefore needs a
 * new method here, and every class implementing this interface must then supply it.
 */
package co.cytero.core.data.playback.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.core.data.playback.closedcaptions.SystemCaptionsSettingProvider
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor
import co.cytero.videoapp.util.ApplicationSettings
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager

/**
 * What the player settings (captions, quality, watch later, download, share) take from the host.
 */
interface SettingsDependencies {
    fun provideWatchLaterProcessor(): WatchLaterProcessor
    fun provideWatchLaterSource(): WatchLaterSource
    /**
     * Download options draw on both the context menu download manager and the download service
     * below.
     */
    fun provideContextMenuDownloadManager(): ContextMenuDownloadManager
    /**
     * Captions draw on both the stored user choice and the system caption settings provider.
     */
    fun provideCaptionsSettingStorage(): CaptionsSettingStorage
    fun provideSystemCaptionsSettingProvider(): SystemCaptionsSettingProvider
    fun provideGlobalQualitiesSource(): GlobalQualitiesSource
    fun provideDownloadService(): DownloadService

    /**
     * Work that must outlive a settings screen, such as a download it started.
     */
    fun provideAppDisposable(): GlobalDisposable
    fun provideShareUrlProvider(): ShareUrlProvider
    fun providePlaybackAnalytics(): PlaybackAnalytics
    fun provideSessionTypeSource(): SessionTypeSource
    fun providePermissionsProvider(): PermissionsProvider
    fun provideApplicationSettings(): ApplicationSettings
    fun provideStringResources(): StringResources
    fun provideSchedulersSet(): SchedulersSet
}
