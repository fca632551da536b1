/*
 * Adapts the shared playback manager to a Leanback TV screen by wrapping the player it supplies in
 * a Leanback adapter and a custom transport glue hosted in the fragment, plus a media session with
 * a voice controller when an activity is attached. Glue callbacks feed play/pause state into a
 * replaying subject and position into the base class. Preparation, errors and payment failures
 * leave as observables, toasts, screen launches or a skip to the next video. The init block needs
 * initWithPlayer to run its lambda before returning, and clear detaches what init registered.
 */
package co.cytero.common.playback.tv

import android.app.Activity
import android.support.v4.media.session.MediaSessionCompat
import android.widget.Toast
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.PlaybackGlue
import androidx.leanback.media.PlaybackTransportControlGlue
import co.cytero.common.data.LoadUrlException
import co.cytero.common.playback.ClosedCaptionsHelper
import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.PlaybackConnector
import co.cytero.common.playback.UiConnector
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.tvapp.PlaybackSeekDataProvider
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.AdsState
import co.cytero.videoapp.data.Session
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.ui.SubtitleView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * isLiveEvent goes to both the glue and the voice controller, and skipAdsHandler overrides a
 * base-class member as given.
 */
class TVPlaybackManager(
    private val videoConsumptionExampleFragment: VideoConsumptionExampleFragment,
    private val isLiveEvent: Boolean,
    private val bundleDelegate: BundleDelegate,
    override val skipAdsHandler: (completion: (Boolean) -> Unit) -> Unit
) : CommonPlaybackManager<TVPlaybackManagerCallback>(), ClosedCaptionsHelper {

    private lateinit var playerAdapter: LeanbackPlayerAdapter
    val uiConnector = UiConnector(this)
    private lateinit var mediaPlayerGlue: VideoPlayerGlue
    /**
     * Starting at false means a new subscriber to onPlayingStateChanged immediately gets the
     * current state, which is not playing before the first callback.
     */
    private val playingStateSubject = BehaviorSubject.createDefault(false)
    private val playbackConnector: TvPlaybackConnector

    /**
     * Session and controller stay null when the fragment had no activity during init, so every
     * later use outside initMediaSession is null-safe.
     */
    private var mediaSession: MediaSessionCompat? = null
    private var playbackController: VoicePlaybackController? = null

    /**
     * Handed to the glue so it can push action clicks, and exposed to callers only as a read-only
     * Observable.
     */
    private val actionClickedEmitter = PublishSubject.create<VideoPlayerGlue.ActionClicked>()!!
    val actionClicked: Observable<VideoPlayerGlue.ActionClicked> = actionClickedEmitter

    /**
     * A PublishSubject does not replay, so only subscribers present when playback is prepared
     * receive the item.
     */
    private val preparedSubject: PublishSubject<VideoItem> = PublishSubject.create<VideoItem>()
    val prepared: Observable<VideoItem> = preparedSubject

    private val videoPlayerCallback: PlaybackGlue.PlayerCallback = object :
        PlaybackGlue.PlayerCallback() {
        // A null glue counts as not playing, and analytics fires on every call even when the state
        // repeats.
        override fun onPlayStateChanged(glue: PlaybackGlue?) {
            super.onPlayStateChanged(glue)
            if (glue?.isPlaying == true) {
                playingStateSubject.onNext(true)
                AnalyticsHelper.videoPlayingResumed()
            } else {
                playingStateSubject.onNext(false)
                AnalyticsHelper.videoPlayingPaused()
            }
        }

        override fun onPlayCompleted(glue: PlaybackGlue?) {
            super.onPlayCompleted(glue)
            onPlaybackCompleted()
        }
    }

    init {
        initWithPlayer { player ->
            playerAdapter = LeanbackPlayerAdapter(
                videoConsumptionExampleFragment.requireContext(),
                player, 16
            )
            mediaPlayerGlue = VideoPlayerGlue(
                videoConsumptionExampleFragment, playerAdapter,
                actionClickedEmitter, isLiveEvent
            )
            mediaPlayerGlue.setHost(VideoSupportFragmentGlueHost(videoConsumptionExampleFragment))

            videoConsumptionExampleFragment.activity?.let { activity ->
                initMediaSession(player, activity)
            }
        }
        // The host activity must be a VideoExampleActivity, or the cast throws, and
        // requireActivity throws if the fragment is detached.
        playbackConnector = TvPlaybackConnector(
            (videoConsumptionExampleFragment.requireActivity() as VideoExampleActivity).adsContainer,
            mediaPlayerGlue
        )

        // Registered here and removed again in clear.
        mediaPlayerGlue.addPlayerCallback(videoPlayerCallback)
        mediaPlayerGlue.setOnProgressChangedListener(object :
            VideoPlayerGlue.OnProgressChangedListener {
            override fun onProgressChanged(currentPositionInMs: Long) {
                this@TVPlaybackManager.onPlaybackProgress(currentPositionInMs)
            }
        })

        // Called only after the glue, connector and listeners exist.
        onInitialized()
        // While ads request a content pause, session commands are disabled, and any other ads
        // state enables them again.
        compositeDisposable.add(mAdsManager.onAdsStateChanged()
            .subscribe { state ->
                playbackController?.setCommandsEnabled(state != AdsState.CONTENT_PAUSE_REQUESTED)
            }
        )
    }

    private fun initMediaSession(player: Player, activity: Activity) {
        mediaSession = MediaSessionCompat(activity, MEDIA_SESSION_TAG)
        val mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        playbackController = VoicePlaybackController(
            player,
            isLiveEvent,
            mediaSessionConnector
        )
        // A stop command finishes the activity, and clear sets the handler back to null.
        playbackController!!.setOnStop { activity.finish() }

        mediaSessionConnector.setPlayer(player)
        // Consume all media button events
        mediaSessionConnector.setMediaButtonEventHandler { _, _ -> true }
    }

    /**
     * Emits nothing when no video item is set.
     */
    override fun onPlaybackPrepared() {
        super.onPlaybackPrepared()
        this.videoItem?.let {
            preparedSubject.onNext(it)
        }
    }

    fun initSubtitleView(subtitleView: SubtitleView) {
        playerContainer.initSubtitleView(subtitleView)
    }

    fun isPlaying(): Boolean {
        return mediaPlayerGlue.isPlaying
    }

    /**
     * distinctUntilChanged drops the repeated values the glue callback produces, for example two
     * pauses in a row.
     */
    fun onPlayingStateChanged(): Observable<Boolean> {
        return playingStateSubject.distinctUntilChanged()
    }

    /**
     * The base class handles the error first, then a short toast is shown and the callback is
     * asked for the next video.
     */
    override fun onPlayerError() {
        super.onPlayerError()
        Toast.makeText(
            CyteroApplication.getInstance(),
            R.string.playback_failed_unplayble,
            Toast.LENGTH_SHORT
        ).show()
        goToNextVideo()
    }

    override val connector: PlaybackConnector
        get() = playbackConnector

    /**
     * Session activity, commands and stop are toggled together, and nothing happens when no
     * session was created.
     */
    override fun setMediaSessionActive(isActive: Boolean) {
        mediaSession?.isActive = isActive
        playbackController?.setCommandsEnabled(isActive)
        playbackController?.setStopEnabled(isActive)
    }

    /**
     * Base setup runs first, then the title and description. The explicit position is applied
     * before the seek provider, whose setup may seek again to saved history: position 30000 with
     * 120 s of saved progress ends at 120000 ms.
     */
    override fun initPlayer(
        videoItem: VideoItem,
        videoGroup: VideoGroup,
        sourcePath: String,
        position: Long?,
    ) {
        super.initPlayer(videoItem, videoGroup, sourcePath, position)

        mediaPlayerGlue.title = videoItem.title
        mediaPlayerGlue.subtitle = videoItem.description
        position?.let { mediaPlayerGlue.seekTo(it) }
        initSeekProvider(mediaPlayerGlue)
    }

    /**
     * Restarts the current item from position 0 and silently returns if either the item or the
     * group is missing.
     */
    fun onVideoPurchased() {
        val videoItem = this.videoItem ?: return
        val videoGroup = this.videoGroup ?: return

        super.init(videoItem, videoGroup, true, 0L)
    }

    override fun play() {
        mediaPlayerGlue.play()
    }

    /**
     * pause is only forwarded while the glue reports playing.
     */
    override fun pause() {
        if (mediaPlayerGlue.isPlaying) {
            mediaPlayerGlue.pause()
        }
    }

    fun getCurrentPosition() = playerContainer.getCurrentPosition()

    /**
     * The provider gets the duration and one hundredth of it, so a 3,600,000 ms video gives
     * 36,000.
     */
    private fun initSeekProvider(glue: PlaybackTransportControlGlue<*>) {
        if (glue.isPrepared) {
            val seekProvider = PlaybackSeekDataProvider(
                glue.duration, glue.duration / 100
            )
            glue.seekProvider = seekProvider
            onSeekProviderSet()
        } else {
            // Before preparation, a one-shot callback waits for the first prepared state, removes
            // itself, then does the same setup.
            glue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
                override fun onPreparedStateChanged(glue: PlaybackGlue) {
                    if (glue.isPrepared) {
                        glue.removePlayerCallback(this)
                        // Smart-casts the parameter; the callback is only ever added to the
                        // transport glue passed in.
                        glue as PlaybackTransportControlGlue<*>
                        val seekProvider = PlaybackSeekDataProvider(
                            glue.duration, glue.duration / 100
                        )
                        glue.seekProvider = seekProvider
                        onSeekProviderSet()
                    }
                }
            })
        }
    }

    private fun onSeekProviderSet() {
        // Saved progress is in seconds and is converted to ms, so 95 s seeks to 95000, and nothing
        // happens without an item or saved state.
        mHistoryRepository.getProgressState(this.videoItem ?: return)?.progressInSec?.let {
            mediaPlayerGlue.seekTo(it * 1000)
        }
    }

    /**
     * The base class clears first, then the play-state callback, stop handler and media session
     * are released.
     */
    override fun clear() {
        super.clear()
        mediaPlayerGlue.removePlayerCallback(videoPlayerCallback)
        playbackController?.setOnStop(null)
        mediaSession?.release()
    }

    /**
     * The base class handles the error first. A bundle payment error opens the bundle screen when
     * the delegate allows it, naming the item title for movies and live events, the series title
     * for episodes and null otherwise. A rental error sends anonymous users to code sign-in with
     * request code 102, and every other case shows the message and skips.
     */
    override fun handleError(error: LoadUrlException) {
        super.handleError(error)

        if (error is LoadUrlException.PaymentRequired.Bundle) {
            if (bundleDelegate.canHandleBundledVideoError()) {
                val contentName = if (this.videoItem?.isMovie() == true || this.videoItem?.isLiveEvent() == true) {
                    this.videoItem?.title
                } else if (this.videoItem?.isEpisode() == true) {
                    this.videoItem?.seriesData?.title
                } else {
                    null
                }
                BundlesActivity.show(videoConsumptionExampleFragment,
                    BundleArgs.Product(
                        error.bundleIds,
                        error.recommendedBundleId,
                        error.productIds,
                        error.playableId,
                        ContentMetadata(contentName))
                )
            } else {
                showErrorMessageAndGoToNextVideo(error.message)
            }
        } else if (error is LoadUrlException.PaymentRequired.Rental) {
            if (Session.getInstance().isAnonymous) {
                AuthByCodeActivity.startForResult(videoConsumptionExampleFragment.requireActivity(),
                    102,
                    false
                )
            } else {
                showErrorMessageAndGoToNextVideo(error.message)
            }
        } else {
            showErrorMessageAndGoToNextVideo(error.message)
        }
    }

    private fun showErrorMessageAndGoToNextVideo(message: String?) {
        Toast.makeText(
            CyteroApplication.getInstance(),
            message,
            Toast.LENGTH_SHORT
        ).show()
        goToNextVideo()
    }

    /**
     * Does nothing when no manager callback is set.
     */
    override fun goToNextVideo() {
        mPlaybackManagerCallback?.goToNextVideo()
    }

    /**
     * Both subtitle calls delegate straight to playerContainer.
     */
    override fun onSubtitlesChanged(): Observable<List<HlsMultivariantPlaylist.Rendition>> {
        return playerContainer.onSubtitlesChanged()
    }

    override fun refreshSubtitles() {
        playerContainer.refreshSubtitles()
    }

    /**
     * These setters only forward to the glue, which owns the action buttons.
     */
    fun setClosedCaptionsVisibility(visible: Boolean) {
        mediaPlayerGlue.setClosedCaptionsVisibility(visible)
    }

    fun setWatchLaterVisibility(visible: Boolean) {
        mediaPlayerGlue.setWatchLaterVisibility(visible)
    }

    fun setWatchLaterActive(active: Boolean) {
        mediaPlayerGlue.setWatchLaterState(active)
    }

    private companion object {
        /**
         * Label passed to MediaSessionCompat when the session is created.
         */
        private const val MEDIA_SESSION_TAG = "cytero-media-session"
    }
}
