/*
 * Builds the view models of the moments feature during playback, wiring each to the view, streams
 * and callbacks passed in plus services taken from MomentsDependencies. Impl keeps one set of
 * dependencies, one touch-event stream and one AdsController for its lifetime and shares them with
 * every view model it creates. The moments and input field view models receive the factory itself
 * as a constructor argument, so they can reach the other create methods and the same shared
 * services through this instance.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.moments.MomentShareUrlProvider
import co.cytero.core.data.moments.MomentViewData
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseList
import co.cytero.core.util.ActivityHolder
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import io.reactivex.Observable
import tv.powr.videoplayer.VideoPlayer

interface MomentsFactory {

    /**
     * Creates the moments view model for the playing video; the touch-mode stream, the player and
     * openLogin are passed through unchanged.
     */
    fun createMoments(
        view: Moments.View,
        entity: PlayingVideoEntity,
        isInTouchMode: Observable<Boolean>,
        videoPlayer: VideoPlayer,
        openLogin: (EmailAuthParameters) -> Unit
    ): Moments.ViewModel

    fun createInputField(
        view: MomentsInputField.View,
        entity: VideoInfoEntity,
        momentsRequestFailed: Observable<Boolean>,
        progress: Observable<VideoPlayer.Progress>,
        openLogin: (EmailAuthParameters) -> Unit
    ): MomentsInputField.ViewModel

    fun createDurationPicker(
        view: MomentsDurationPicker.View,
        progress: VideoPlayer.Progress,
        positiveClicked: (Long) -> Unit,
        cancelClicked: () -> Unit
    ): MomentsDurationPicker.ViewModel

    fun createMomentsSelection(
        timestamp: Observable<Long>,
        videoPlayer: VideoPlayer
    ): MomentsSelection.ViewModel

    fun createMoment(
        viewData: MomentViewData,
        entity: PlayingVideoEntity,
        selected: Observable<MomentViewData>
    ): Moment.ViewModel

    /**
     * Every create method builds a new Impl on each call; nothing it creates is cached here.
     */
    class Impl(
        private val dependencies: MomentsDependencies,
        private val onTouchEvent: Observable<ActivityHolder.Touch>,
        private val adsController: AdsController
    ) : MomentsFactory {
        /**
         * The list factory and the view model each get schedulers from a separate
         * provideSchedulersSet call, and the factory hands itself in as a collaborator.
         */
        override fun createMoments(
            view: Moments.View,
            entity: PlayingVideoEntity,
            isInTouchMode: Observable<Boolean>,
            videoPlayer: VideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit
        ): Moments.ViewModel = Moments.ViewModel.Impl(
            view,
            BaseList.Factory.Impl(dependencies.provideSchedulersSet()),
            this,
            dependencies.provideMomentsSourceFactory(),
            dependencies.provideTouchExplorationStateProvider(),
            dependencies.provideSchedulersSet(),
            entity,
            isInTouchMode,
            videoPlayer,
            openLogin
        )

        /**
         * Only this view model receives the touch-event stream, the moments API service and the
         * user-id and session-type sources; progress arrives here as a stream, while the duration
         * picker takes a single snapshot.
         */
        override fun createInputField(
            view: MomentsInputField.View,
            entity: VideoInfoEntity,
            momentsRequestFailed: Observable<Boolean>,
            progress: Observable<VideoPlayer.Progress>,
            openLogin: (EmailAuthParameters) -> Unit
        ): MomentsInputField.ViewModel = MomentsInputField.ViewModel.Impl(
            view,
            onTouchEvent,
            dependencies.provideStringResources(),
            this,
            dependencies.provideMomentsApiService(),
            adsController,
            dependencies.provideUserIdSource(),
            dependencies.provideSessionTypeSource(),
            dependencies.provideSchedulersSet(),
            entity,
            momentsRequestFailed,
            progress,
            openLogin
        )

        /**
         * Progress is one value fixed at creation, and both click callbacks are forwarded
         * unchanged, so the caller decides what follows a confirm or a cancel.
         */
        override fun createDurationPicker(
            view: MomentsDurationPicker.View,
            progress: VideoPlayer.Progress,
            positiveClicked: (Long) -> Unit,
            cancelClicked: () -> Unit
        ): MomentsDurationPicker.ViewModel = MomentsDurationPicker.ViewModel.Impl(
            view,
            progress,
            adsController,
            dependencies.provideSchedulersSet(),
            positiveClicked,
            cancelClicked
        )

        /**
         * Takes no view: the result only drives the player from the timestamp stream.
         */
        override fun createMomentsSelection(
            timestamp: Observable<Long>,
            videoPlayer: VideoPlayer
        ): MomentsSelection.ViewModel = MomentsSelection.ViewModel.Impl(
            dependencies.provideSchedulersSet(),
            timestamp,
            videoPlayer
        )

        /**
         * A fresh share-URL provider is built for every moment, from the string resources and the
         * base domain in the application settings.
         */
        override fun createMoment(
            viewData: MomentViewData,
            entity: PlayingVideoEntity,
            selected: Observable<MomentViewData>
        ): Moment.ViewModel = Moment.ViewModel.Impl(
            dependencies.provideSchedulersSet(),
            provideMomentShareUrlProvider(),
            adsController,
            dependencies.providePermissionsProvider(),
            viewData,
            entity,
            selected
        )

        // region Private

        private fun provideMomentShareUrlProvider(): MomentShareUrlProvider = MomentShareUrlProvider.Impl(
            dependencies.provideStringResources(),
            dependencies.provideApplicationSettings().baseDomain
        )

        // endregion
    }
}
