/*
 * Wraps a CompositeVideoPlayer, forwarding every playback call and re-exposing its observables,
 * while keeping a MediaController connected to PowrMediaSessionService. Construction registers
 * this instance with the service and subscribes to the latest player type combined with a
 * visibility flag that moveFromBackground and moveToBackground feed. A controller is built only
 * while the player is local, visible and background is enabled. Each emission atomically swaps the
 * stored future and releases the one it replaces. release() undoes all of this: it unregisters
 * from the service, disposes the subscription, releases the composite player, stops the service
 * and releases any remaining controller future.
 */
package tv.powr.videoplayer.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerView

import com.google.common.util.concurrent.ListenableFuture

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.atomic.AtomicReference

import tv.powr.koptional.Optional
import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider
import tv.powr.videoplayer.impl.cast.factory.CastVideoPlayerFactory
import tv.powr.videoplayer.impl.local.factory.VideoPlayerFactory
import tv.powr.videoplayer.impl.local.service.PowrMediaSessionService
import tv.powr.videoplayer.quality.Quality

internal class PowrVideoPlayer(
    private val context: Context,
    private val castContextProvider: CastContextProvider,
    private val isBackgroundEnabled: Boolean,
    private val videoPlayerFactory: VideoPlayerFactory,
    private val castVideoPlayerFactory: CastVideoPlayerFactory,
    private val compositeVideoPlayer: CompositeVideoPlayer = CompositeVideoPlayer(
        context,
        castContextProvider,
        isBackgroundEnabled,
        videoPlayerFactory,
        castVideoPlayerFactory,
    ),
) : SwitchVideoPlayer {

    private val disposable = CompositeDisposable()
    /**
     * Has no initial value, so combineLatest emits nothing and no controller is built until
     * moveToBackground or moveFromBackground is first called.
     */
    private val visibilitySubject = BehaviorSubject.create<Boolean>()

    override val playerType: Observable<SwitchVideoPlayer.PlayerType> =
        compositeVideoPlayer.playerType

    override val state: Observable<VideoPlayer.State> = compositeVideoPlayer.state
    override val content: Observable<VideoPlayer.Content> = compositeVideoPlayer.content
    override val playWhenReadyChanges: Observable<VideoPlayer.PlayWhenReadyChange> =
        compositeVideoPlayer.playWhenReadyChanges
    override val contentProgress: Observable<VideoPlayer.Progress> =
        compositeVideoPlayer.contentProgress
    override val currentProgress: Observable<VideoPlayer.Progress> =
        compositeVideoPlayer.currentProgress
    override val currentMediaItem: Observable<Optional<MediaItem>> =
        compositeVideoPlayer.currentMediaItem
    override val closedCaptions: Observable<List<ClosedCaption>> =
        compositeVideoPlayer.closedCaptions
    override val quality: Observable<List<Quality>> =
        compositeVideoPlayer.quality

    /**
     * Holds the future of the current controller, or null when none is connected; both the
     * subscription and release() take it out with getAndSet, so a given future is released by
     * whichever swap removed it.
     */
    private val backgroundFuture: AtomicReference<ListenableFuture<MediaController>?> =
        AtomicReference(null)

    init {
        // Registration happens before the subscription below, so the service can reach this player
        // before any controller connects to it.
        PowrMediaSessionService.setPlayer(this)

        val values = Observable.combineLatest(
            playerType,
            visibilitySubject,
        ) { type, visible ->
            type to visible
        }

        // Each emission that meets the condition builds a fresh controller and releases the
        // previous one. For example, two moveFromBackground calls on a local player leave one live
        // connection, not two; switching to cast or going invisible stores null and releases the
        // current one.
        disposable.add(
            values.subscribe { (type, visible) ->
                // Keep a media controller connected only while the local player is visible
                val previousFuture = if (type is SwitchVideoPlayer.PlayerType.Local && visible && isBackgroundEnabled) {
                    val sessionToken =
                        SessionToken(
                            context,
                            ComponentName(context, PowrMediaSessionService::class.java),
                        )
                    val controllerFuture: ListenableFuture<MediaController> =
                        MediaController.Builder(context, sessionToken).buildAsync()

                    // The returned old future becomes previousFuture and is released below.
                    backgroundFuture.getAndSet(controllerFuture)
                } else {
                    backgroundFuture.getAndSet(null)
                }

                // previousFuture may be null when nothing was connected before this emission.
                releaseBackground(previousFuture)
            },
        )
    }

    private fun releaseBackground(controllerFuture: ListenableFuture<MediaController>?) {
        // A null future means there is nothing to release.
        controllerFuture ?: return
        MediaController.releaseFuture(controllerFuture)
    }

    override fun moveFromBackground() {
        compositeVideoPlayer.moveFromBackground()
        // The composite player is switched first, and only then is visibility emitted; that
        // emission can build a controller.
        visibilitySubject.onNext(true)
    }

    override fun moveToBackground() {
        compositeVideoPlayer.moveToBackground()
        visibilitySubject.onNext(false)
    }

    override fun bindPlayerView(playerView: PlayerView) {
        compositeVideoPlayer.bindPlayerView(playerView)
    }

    override fun setMediaItem(mediaItem: MediaItem, position: Long) {
        compositeVideoPlayer.setMediaItem(mediaItem, position)
    }

    override fun setRepeatMode(repeatMode: VideoPlayer.RepeatMode) {
        compositeVideoPlayer.setRepeatMode(repeatMode)
    }

    override fun seekTo(position: Long) {
        compositeVideoPlayer.seekTo(position)
    }

    override val mediaSession: MediaSession
        get() = compositeVideoPlayer.mediaSession

    override fun play() {
        compositeVideoPlayer.play()
    }

    override fun pause() {
        compositeVideoPlayer.pause()
    }

    override fun clear() {
        compositeVideoPlayer.clear()
    }

    override fun release() {
        // Disposing the subscription before the final swap below stops any new controller from
        // being stored after it.
        PowrMediaSessionService.setPlayer(null)
        disposable.dispose()
        compositeVideoPlayer.release()

        // Stops the session service that the controllers were bound to.
        context.stopService(Intent(context, PowrMediaSessionService::class.java))

        val controllerFuture = backgroundFuture.getAndSet(null)
        releaseBackground(controllerFuture)
    }

    override fun releaseMediaSession() {
        compositeVideoPlayer.releaseMediaSession()
    }

    override fun selectClosedCaption(closedCaption: ClosedCaption) {
        compositeVideoPlayer.selectClosedCaption(closedCaption)
    }

    override fun clearClosedCaptionSelection() {
        compositeVideoPlayer.clearClosedCaptionSelection()
    }

    override fun selectQuality(quality: Quality) {
        compositeVideoPlayer.selectQuality(quality)
    }

    override fun clearQualitySelection() {
        compositeVideoPlayer.clearQualitySelection()
    }
}
