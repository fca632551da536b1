/*
 * Drives one video at a time through loading, preparing, ads and completion, using a player held
 * in an ExoPlayerContainer. init runs the item through the prepare manager and passes the returned
 * item's url to initPlayer, which hands a media item to the container. The container's PREPARED
 * state triggers onPlaybackPrepared, which either plays or lets the ads manager decide. Ads state
 * changes pause, resume or advance content, guarded by isCompleted, which completion sets and
 * progress ticks clear. All Rx subscriptions share one CompositeDisposable, emptied by clear and
 * disposed by release.
 */
package co.cytero.common.playback

import co.cytero.common.data.LoadUrlException
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.FailedReason
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.AdsState

import com.google.android.exoplayer2.SimpleExoPlayer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

abstract class CommonPlaybackManager<T : PlaybackManagerCallback> : BasePlaybackManager() {

    protected var videoItem: VideoItem? = null
    protected var videoGroup: VideoGroup? = null
    protected val playerContainer = ExoPlayerContainer()
    protected var mPlaybackManagerCallback: T? = null
        private set
    protected var compositeDisposable = CompositeDisposable()
    private val mediaItemFactory = MediaItemFactory()

    /**
     * True from a completion until the next progress tick; it blocks ad-resume playback and the
     * progress save in forcePause.
     */
    private var isCompleted = false

    /**
     * This class never calls it, so a subclass must call it to wire the prepared, ads and error
     * streams. Because the subscriptions live in compositeDisposable, a clear() drops them, and
     * they need wiring again afterwards.
     */
    protected fun onInitialized() {
        compositeDisposable.add(
            playerContainer
            .onPlayerState(PlayerState.PREPARED)
            .subscribe { onPlaybackPrepared() })

        compositeDisposable.add(
            mAdsManager.onAdsStateChanged().subscribe { state ->
                DPLog.d("Ads state changed $state, isPlaybackCompleted $isCompleted")
                when (state) {
                    AdsState.CONTENT_PAUSE_REQUESTED -> pause()
                    AdsState.CONTENT_RESUME_REQUESTED -> {
                        // Once content has finished, an ad ending must not restart the finished
                        // video.
                        if (!isCompleted)
                            play()
                    }
                    // With content and ads both finished, this advances instead of
                    // onPlaybackCompleted.
                    AdsState.CONTENT_AND_ADS_COMPLETED -> goToNextVideo()
                    else -> {
                    }
                }
            }
        )

        compositeDisposable.add(
            onPlayerEvent(EventType.ERROR).subscribe {
                onPlayerError()
            })
    }

    open fun onPlayerError() {
        AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.UNPLAYBLE)
    }


    protected fun initWithPlayer(initWithPlayer: (SimpleExoPlayer) -> Unit) {
        playerContainer.initWithPlayer(initWithPlayer)
    }

    fun init(videoItem: VideoItem, videoGroup: VideoGroup, resetAdsConfig: Boolean, position: Long?) {
        // Reports the previous video as stopped, using the player's position and duration before
        // the fields switch to the new item.
        AnalyticsHelper.videoPlayingStopped(
                connector.playerConnector.currentPosition,
                connector.playerConnector.duration,
                true
        )
        this.videoItem = videoItem
        this.videoGroup = videoGroup
        // Only Channel groups carry an ads config; for other groups the ads manager keeps its
        // current one.
        if (resetAdsConfig) {
            (videoGroup as? Channel)?.let { mAdsManager.setVideosGroupAdsConfig(it.adsConfig, false) }
        }
        // The prepared item is observed on the main thread before the player is touched. A
        // LoadUrlException goes to handleError; any other error is only logged.
        compositeDisposable.add(
            mPrepareManager.prepare(videoItem)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoItem ->
                initPlayer(videoItem, videoGroup, videoItem.url!!, position)
            },
                { e ->
                    if (e is LoadUrlException) {
                        handleError(e)
                    } else {
                        DPLog.e(e)
                    }
                }))
    }

    /**
     * Stores the item emitted by prepare, which replaces the one set in init.
     */
    protected open fun initPlayer(videoItem: VideoItem,
        videoGroup: VideoGroup, sourcePath: String, position: Long?) {
        this.videoItem = videoItem
        this.videoGroup = videoGroup
        playerContainer.prepare(mediaItemFactory.create(sourcePath, videoItem.drmConfig))
    }

    /**
     * Handed to the ads manager in onPlaybackPrepared for IMA groups only.
     */
    abstract val skipAdsHandler: ((Boolean) -> Unit) -> Unit

    private fun onPlayerEvent(eventType: EventType? = null) = playerContainer.onPlayerEvent(eventType)

    open fun handleError(error: LoadUrlException) {
        when (error) {
            is LoadUrlException.Unplayable -> AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.UNPLAYBLE)
            is LoadUrlException.Geoblocked -> AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.GEOBLOCKING)
            is LoadUrlException.PaymentRequired -> AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.PRIVATE)
            is LoadUrlException.PaymentOptionsNotProvided -> AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.UNPLAYBLE)
            // A network failure is not a failed playback for analytics.
            is LoadUrlException.NetworkError -> {}
        }
    }

    /**
     * Takes seconds; callers divide millisecond positions by 1_000. With no current item, nothing
     * is saved.
     */
    private fun saveProgress(positionInSec: Long) {
        videoItem?.let { videoItem ->
            mHistoryRepository.saveProgress(videoItem, positionInSec, true)
        }
    }

    /**
     * Runs on each PREPARED state and copies the player's duration into the item first, which
     * completion later uses. For an ImaVideoGroup, play starts here only if the ads manager
     * reports no ads; otherwise content starts later via CONTENT_RESUME_REQUESTED.
     */
    protected open fun onPlaybackPrepared() {
        videoItem?.let { videoItem ->
            connector.playerConnector.let { playerConnector ->
                videoItem.duration = playerConnector.duration
                AnalyticsHelper.videoPlayingInitiated(videoGroup, videoItem)
                val mVideoGroup = videoGroup
                if (mVideoGroup is ImaVideoGroup) {
                    mAdsManager.onVideoPrepared(videoItem, mVideoGroup, playerConnector,
                            connector.adsContainer, skipAdsHandler) { showAds ->
                        if (!showAds) {
                            play()
                        }
                    }
                } else {
                    play()
                }
            }
        }
    }

    abstract fun play()
    abstract fun pause()
    abstract fun goToNextVideo()

    /**
     * A progress tick after completion means playback restarted, so ad resumes are allowed again.
     */
    protected fun onPlaybackProgress(currentPositionInMs: Long) {
        isCompleted = false
        AnalyticsHelper.videoPlayingInProgress(currentPositionInMs)
    }

    protected fun onPlaybackCompleted() {
        isCompleted = true
        AnalyticsHelper.videoPlayingCompleted(
                connector.playerConnector.currentPosition,
                connector.playerConnector.duration
        )
        videoItem?.run {
            // Duration is in milliseconds; integer division truncates, for example 125_999 becomes
            // 125 seconds.
            saveProgress(duration / 1_000)
        }
        // When the ads manager returns false, advancing waits for CONTENT_AND_ADS_COMPLETED from
        // the ads stream.
        if (mAdsManager.onVideoCompleted()) {
            goToNextVideo()
        }
    }

    fun setPlaybackManagerCallback(playbackManagerCallback: T) {
        mPlaybackManagerCallback = playbackManagerCallback
    }

    override fun forcePause() {
        pause()
        // Skipping this after completion keeps the full-duration progress saved in
        // onPlaybackCompleted from being overwritten.
        if (!isCompleted) {
            saveProgress(connector.playerConnector.currentPosition / 1_000)
        }
    }

    override fun clear() {
        mPlaybackManagerCallback = null
        // clear() leaves the CompositeDisposable usable for new subscriptions, unlike dispose() in
        // release.
        compositeDisposable.clear()
        AnalyticsHelper.clear(true)
    }

    override fun release() {
        DPLog.d("CommonPlaybackManager", "Released")
        playerContainer.release()
        // After dispose, any later add disposes the new subscription at once, so the manager
        // cannot be reused.
        compositeDisposable.dispose()
    }
}
