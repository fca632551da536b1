/*
 * Chooses between a local player and a cast player, driven by whether a cast session is active and
 * whether the app is in the foreground, and hands the chosen player to the base class through
 * setPlayer. Cast state and visibility are combined into one decision stream, so nothing is chosen
 * until moveFromBackground or moveToBackground has been called at least once. Media items are
 * recorded so that ssai items end an active cast session, and closed captions go through a manager
 * that follows the current player.
 */
package tv.powr.videoplayer.impl

import android.content.Context
import androidx.media3.common.MediaItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.closedCaption.ClosedCaptionManager
import tv.powr.videoplayer.impl.cast.CastContextWrapper
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider
import tv.powr.videoplayer.impl.cast.factory.CastVideoPlayerFactory
import tv.powr.videoplayer.impl.local.factory.VideoPlayerFactory
import tv.powr.videoplayer.impl.videoPlayer.AsyncVideoPlayer
import tv.powr.videoplayer.impl.videoPlayer.CastVideoPlayer

internal class CompositeVideoPlayer(
    private val context: Context,
    private val castContextProvider: CastContextProvider,
    private val isBackgroundEnabled: Boolean,
    private val videoPlayerFactory: VideoPlayerFactory,
    private val castVideoPlayerFactory: CastVideoPlayerFactory,
    private val disposable: CompositeDisposable = CompositeDisposable()
) : AsyncVideoPlayer(disposable), SwitchVideoPlayer {

    private val closedCaptionManager: ClosedCaptionManager
    private val castContextWrapper = CastContextWrapper(disposable, castContextProvider)
    private val visibilitySubject = BehaviorSubject.create<Boolean>()
    private val mediaItemSubject = BehaviorSubject.create<MediaItem>()
    override val playerType: Observable<SwitchVideoPlayer.PlayerType>

    init {
        // Re-wraps each player emission, keeping None as None and Some as Some of the same player.
        closedCaptionManager = ClosedCaptionManager(disposable = disposable, asyncPlayer.map {
            when (it) {
                is None -> None
                is Some -> Some(it.value)
            }
        })

        // Emits only when the casting flag changes, and reads the device name at that moment.
        playerType = castContextWrapper.isCasting
            .distinctUntilChanged()
            .map { isCastSessionAvailable ->
                if (isCastSessionAvailable) {
                    SwitchVideoPlayer.PlayerType.Cast(castContextWrapper.castDeviceName)
                } else {
                    SwitchVideoPlayer.PlayerType.Local
                }
            }

        // withLatestFrom drops state changes until asyncPlayer has emitted once, and switchMap
        // cancels a pending player creation when a newer state arrives.
        disposable.add(

            Observable.combineLatest(
                castContextWrapper.isCasting.distinctUntilChanged(),
                visibilitySubject.distinctUntilChanged()
            ) { isCasting, isVisible ->
                Pair(isCasting, isVisible)
            }
                .observeOn(AndroidSchedulers.mainThread())
                .withLatestFrom(asyncPlayer) { (isCasting, isVisible), player ->
                    Triple(isCasting, isVisible, player)
                }
                .switchMap { (isCasting, isVisible, player) ->
                    if (isCasting) {
                        // While casting, a cast player is built only if the current one is not
                        // already a cast player.
                        if (player.toNullable() !is CastVideoPlayer) createCastPlayer() else Observable.empty()
                    } else if (isVisible) {
                        // When visible and not casting, a local player is built only if there is
                        // none or the current one is a cast player, so returning from the
                        // background keeps an existing local player.
                        if (player is None || player.toNullable() is CastVideoPlayer) createLocalPlayer() else Observable.empty()
                    } else {
                        // In the background without casting, the player is kept when background
                        // play is enabled and dropped otherwise.
                        if (isBackgroundEnabled) Observable.empty() else Observable.just(None)
                    }
                }.subscribe {
                    val unwrappedPlayer = it.toNullable()
                    // The media session is released when the player is dropped or replaced by a
                    // cast player.
                    if (unwrappedPlayer == null || unwrappedPlayer is CastVideoPlayer) {
                        releaseMediaSession()
                    }
                    setPlayer(unwrappedPlayer)
                }

        )
        disposable.add(
            castContextProvider.provideCastContext()
                .filterSome()
                .flatMapObservable { castContext ->
                    Observable.combineLatest(mediaItemSubject, playerType) { mediaItem, playerType ->
                        Triple(mediaItem, playerType, castContext)
                    }
                }
                .subscribe { (mediaItem, playerType, castContext) ->
                    if (mediaItem.isDai && playerType is SwitchVideoPlayer.PlayerType.Cast) {
                        // Passing true to the Cast SDK also stops playback on the receiver, so
                        // ssai items are never left casting.
                        castContext.sessionManager.endCurrentSession(true)
                    }
                }
        )

    }

    override fun selectClosedCaption(closedCaption: ClosedCaption) {
        closedCaptionManager.selectClosedCaption(closedCaption)
    }

    override fun clearClosedCaptionSelection() {
        closedCaptionManager.clearClosedCaptionSelection()
    }

    override fun setMediaItem(mediaItem: MediaItem, startPositionMs: Long) {
        // The item is recorded before the base call, so the ssai check runs against it.
        mediaItemSubject.onNext(mediaItem)
        super.setMediaItem(mediaItem, startPositionMs)
    }


    private fun createCastPlayer(): Observable<Optional<VideoPlayer>> =
        castVideoPlayerFactory.create().toObservable()


    private fun createLocalPlayer(): Observable<Optional<VideoPlayer>> =
        videoPlayerFactory.create(context).map {
            // The cast widens the factory's player type to Optional<VideoPlayer> for the
            // switchMap.
            Some(it) as Optional<VideoPlayer>
        }.toObservable()

    override fun moveFromBackground() {
        visibilitySubject.onNext(true)
    }

    override fun moveToBackground() {
        visibilitySubject.onNext(false)
    }

    /**
     * This is false when there is no local configuration or URI, and true only for the scheme
     * "ssai".
     */
    private val MediaItem.isDai: Boolean
        get() = this.localConfiguration?.uri?.scheme == "ssai"
}
