/*
 * Builds EPG presenters by wiring a view, a category, an optional preselected channel id and a
 * toolbar view model to collaborators taken from EpgDependencies and PlaybackFactory. The settings
 * view model factory and the playback controller are created lazily on the first
 * createEpgPresenter call. After that, every presenter this instance builds shares them. Disposal
 * of the factory is delegated to rootDisposable, and the playback controller holds a child
 * disposable of that root, so disposing the factory also reaches the controller's subscriptions.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.api.model.Category
import co.cytero.core.data.epg.EpgConverter
import co.cytero.di.dependencies.epg.EpgDependencies
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import io.reactivex.disposables.Disposable

/**
 * Extends Disposable so whoever owns the factory can release what it set up for all the presenters
 * it created.
 */
interface EpgPresenterFactory : Disposable {

    fun createEpgPresenter(
        view: EpgPresenter.View,
        category: Category,
        selectedChannelId: String?,
        toolbarViewModel: ToolbarViewModel
    ): EpgPresenter

    /**
     * rootDisposable defaults to a fresh MainDisposable, and every Disposable call on Impl is
     * forwarded to it.
     */
    class Impl constructor(
        private val dependencies: EpgDependencies,
        private val playbackFactory: PlaybackFactory,
        private val rootDisposable: MainDisposable = MainDisposable()
    ) : EpgPresenterFactory, Disposable by rootDisposable {

        private val settingViewModelFactory: SettingsViewModelFactory by lazy {
            SettingsViewModelFactory.Impl(
                dependencies = dependencies,
                adsController = playbackFactory.adsController(),
                captionSettingsService = playbackFactory.captionSettingsService(),
                videoQualityProcessor = playbackFactory.videoQualityProcessor()
            )
        }

        /**
         * Built once and reused, so every presenter from this factory shares a single controller
         * and the video player from playbackFactory.switchVideoPlayer(). Its subscriptions are
         * tied to the root through newChildDisposable.
         */
        private val epgPlaybackController: EpgPlaybackController by lazy {
            EpgPlaybackController(
                disposable = rootDisposable.newChildDisposable(),
                videoPlayer = playbackFactory.switchVideoPlayer(),
                appSettings = dependencies.provideApplicationSettings(),
                stringResources = dependencies.provideStringResources(),
                contentSourceProvider = dependencies.provideContentSourceProvider(),
                castConfigurationProvider = dependencies.provideCastConfigurationProvider(),
                castButtonStatusHolder = dependencies.provideCastStatusHolder(),
                urlMediaItemFactory = playbackFactory.urlMediaItemFactory(),
                daiMediaItemFactory = playbackFactory.daiMediaItemFactory(),
                schedulers = dependencies.provideSchedulersSet()
            )
        }

        override fun createEpgPresenter(
            view: EpgPresenter.View,
            category: Category,
            selectedChannelId: String?,
            toolbarViewModel: ToolbarViewModel
        ): EpgPresenter {
            // A new EpgConverter is made for each presenter, while the controller and settings
            // factory are the shared lazy instances.
            return EpgPresenter(
                view,
                category,
                selectedChannelId,
                toolbarViewModel,
                epgPlaybackController,
                dependencies.provideSessionTypeSource(),
                dependencies.provideTouchExplorationStateProvider(),
                dependencies.provideSchedulersSet(),
                dependencies.provideEpgRepository(),
                EpgConverter.Impl(dependencies.provideStringResources()),
                dependencies.provideCastConfigurationProvider(),
                settingViewModelFactory,
                dependencies.provideCastStatusHolder(),
                playbackFactory.adsController(),
                playbackFactory.switchVideoPlayer(),
                dependencies.provideAdsSdk()
            ).apply {
                // Called on each new presenter before it is returned, with playbackFactory as the
                // argument.
                disposeOnDetached(playbackFactory)
            }
        }
    }
}
