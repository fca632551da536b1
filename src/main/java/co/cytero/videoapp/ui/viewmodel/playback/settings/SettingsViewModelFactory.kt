/*
 * Builds the player settings menu and its dialogs for one player, given that player's ads
 * controller, caption setting service and quality service. The menu view model receives the
 * factory itself, so it can build the dialogs later. The settings dialog and the quality dialog
 * share one qualities source, built once from the quality service, so both read the same current
 * qualities. Every other collaborator comes from the settings dependencies and is fetched anew on
 * each create call.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.di.dependencies.SettingsDependencies
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.playback.quality.VideoQualityService
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionsSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.download.DownloadSettingsDialog
import co.cytero.videoapp.ui.viewmodel.playback.settings.quality.QualitySettingsDialog
import io.reactivex.Observable

/**
 * Builds the player settings menu and the dialogs it opens, for the player whose ads, captions
 * and qualities it is given.
 */
interface SettingsViewModelFactory {
    /**
     * Builds the menu; it gets this factory so it can create the dialogs below on demand.
     */
    fun createSettings(view: Settings.View, playingVideoEntity: PlayingVideoEntity): Settings.ViewModel

    fun createSettingsDialog(view: SettingsDialog.View, playingVideoEntity: PlayingVideoEntity): SettingsDialog.ViewModel

    fun createCaptionsSettingsDialog(view: CaptionsSettingsDialog.View): CaptionsSettingsDialog.ViewModel

    fun createQualitySettingsDialog(view: QualitySettingsDialog.View): QualitySettingsDialog.ViewModel

    /**
     * Needs the playing video so the dialog knows what the download service should act on.
     */
    fun createDownloadSettingsDialog(view: DownloadSettingsDialog.View, playingVideoEntity: PlayingVideoEntity): DownloadSettingsDialog.ViewModel

    /**
     * The quality service is not stored; only the qualities source wrapped around it is kept.
     */
    class Impl(
        private val dependencies: SettingsDependencies,
        private val adsController: AdsController,
        private val captionSettingsService: CaptionsSettingService,
        videoQualityProcessor: VideoQualityService,
    ) : SettingsViewModelFactory {

        /**
         * Created once per factory, so every settings and quality dialog built by this instance
         * reads the same source rather than each wrapping the service again.
         */
        private val qualitiesSource = CurrentVideoQualitiesSource.Impl(videoQualityProcessor)

        /**
         * Receives the app-wide disposable rather than one tied to the view, along with sharing,
         * analytics, session type, watch-later and download collaborators.
         */
        override fun createSettings(view: Settings.View, playingVideoEntity: PlayingVideoEntity): Settings.ViewModel =
            Settings.ViewModel.Impl(
                appDisposable = dependencies.provideAppDisposable(),
                view = view,
                playingVideoEntity = playingVideoEntity,
                factory = this,
                shareUrlProvider = dependencies.provideShareUrlProvider(),
                playbackAnalytics = dependencies.providePlaybackAnalytics(),
                sessionSource = dependencies.provideSessionTypeSource(),
                watchLaterProcessor = dependencies.provideWatchLaterProcessor(),
                downloadService = dependencies.provideDownloadService(),
                stringResources = dependencies.provideStringResources(),
            )

        /**
         * Receives the caption service and the shared qualities source directly, plus the ads
         * controller, permissions, the watch-later source and the download manager used by context
         * menus.
         */
        override fun createSettingsDialog(view: SettingsDialog.View, playingVideoEntity: PlayingVideoEntity): SettingsDialog.ViewModel =
            SettingsDialog.ViewModel.Impl(
                view = view,
                playingVideoEntity = playingVideoEntity,
                captionService = captionSettingsService,
                qualitiesSource = qualitiesSource,
                adsController = adsController,
                stringResources = dependencies.provideStringResources(),
                permissionsProvider = dependencies.providePermissionsProvider(),
                watchLaterSource = dependencies.provideWatchLaterSource(),
                schedulers = dependencies.provideSchedulersSet(),
                contextMenuDownloadManager = dependencies.provideContextMenuDownloadManager(),
            )

        /**
         * The bottom sheet handles the back key itself and reports it as a dismissal, so no
         * separate back stream is needed here.
         */
        override fun createCaptionsSettingsDialog(view: CaptionsSettingsDialog.View): CaptionsSettingsDialog.ViewModel =
            CaptionsSettingsDialog.ViewModel.Impl(
                view = view,
                resources = dependencies.provideStringResources(),
                service = captionSettingsService,
                schedulers = dependencies.provideSchedulersSet(),
                onBackClicked = Observable.never(),
            )

        /**
         * Uses the same qualitiesSource as createSettingsDialog, so both dialogs read from one
         * source.
         */
        override fun createQualitySettingsDialog(view: QualitySettingsDialog.View): QualitySettingsDialog.ViewModel =
            QualitySettingsDialog.ViewModel.Impl(
                view = view,
                qualitiesSource = qualitiesSource,
                stringResources = dependencies.provideStringResources(),
                schedulers = dependencies.provideSchedulersSet(),
            )

        /**
         * Like the menu, gets the app-wide disposable rather than a view-scoped one.
         */
        override fun createDownloadSettingsDialog(view: DownloadSettingsDialog.View, playingVideoEntity: PlayingVideoEntity): DownloadSettingsDialog.ViewModel =
            DownloadSettingsDialog.ViewModel.Impl(
                appDisposable = dependencies.provideAppDisposable(),
                view = view,
                playingVideoEntity = playingVideoEntity,
                downloadService = dependencies.provideDownloadService(),
                schedulers = dependencies.provideSchedulersSet(),
            )
    }
}
