/*
 * Puts a stable VideoPlayer in front of an inner player that can be swapped at runtime. Every
 * control call becomes a Command on commandSubject. handlePlayerCommands merges those commands
 * with play/pause changes coming from the inner player and folds them through one PlaybackState,
 * which records media, position and play intent and forwards each command to the current player.
 * Every output stream is switched from asyncPlayerSubject, so subscribers follow whichever player
 * is current and see nothing while there is none. A bound PlayerView is re-attached to each new
 * player.
 */
package tv.powr.videoplayer.impl.videoPlayer

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.quality.Quality

/**
 * The given CompositeDisposable owns every internal subscription and the teardown action added in
 * init, so disposing it from outside stops command handling and releases the current player.
 */
open class AsyncVideoPlayer(private val disposable: CompositeDisposable = CompositeDisposable()) : VideoPlayer {

    /**
     * There is one case per public control call, and player swaps travel through the same stream,
     * so they are ordered with every other command.
     */
    private sealed class Command {
        data class SelectQuality(val quality: Quality) : Command()
        data class SelectClosedCaptions(val closedCaption: ClosedCaption) : Command()
        object ClearClosedCaptionSelection : Command()
        object ClearQualitySelection : Command()
        data class SetMedia(val media: Media) : Command()
        data class SeekTo(val position: Long) : Command()
        data class SetPlayer(val player: VideoPlayer?) : Command()
        object Clear : Command()
        object Release : Command()
        object ReleaseMediaSession : Command()
        object Play : Command()
        object Pause : Command()
        data class RepeatMode(val repeatMode: VideoPlayer.RepeatMode) : Command()
    }

    /**
     * Starts as None. Only SetPlayer handling and the teardown action push new values, and as a
     * BehaviorSubject it gives late subscribers the current player at once.
     */
    private val asyncPlayerSubject = BehaviorSubject.createDefault<Optional<VideoPlayer>>(None)

    /**
     * Exposed to subclasses as a plain Observable, so they can follow the current player but
     * cannot push into it.
     */
    protected val asyncPlayer: Observable<Optional<VideoPlayer>> = asyncPlayerSubject

    private val commandSubject = PublishSubject.create<Command>()

    /**
     * Holds no value until bindPlayerView is called, so mapPlayer waits for the first view.
     */
    private val playerViewSubject = BehaviorSubject.create<Optional<PlayerView>>()

    /**
     * This instance is replaced by the scan's seed as soon as handlePlayerCommands subscribes in
     * init, because scan first emits its seed. mediaSession reads the player from whichever
     * instance is stored here.
     */
    private var playbackState = PlaybackState()

    final override val state: Observable<VideoPlayer.State>
    final override val content: Observable<VideoPlayer.Content>
    final override val playWhenReadyChanges: Observable<VideoPlayer.PlayWhenReadyChange>
    final override val contentProgress: Observable<VideoPlayer.Progress>
    final override val currentProgress: Observable<VideoPlayer.Progress>
    final override val closedCaptions: Observable<List<ClosedCaption>>
    final override val quality: Observable<List<Quality>>
    final override val currentMediaItem: Observable<Optional<MediaItem>>

    init {
        // Each output switches to the matching stream of the current player and drops the old
        // player's stream on a swap.
        this.state =
                asyncPlayer.switchMapSome { it.state }
        this.content =
                asyncPlayer.switchMapSome { it.content }
        this.playWhenReadyChanges =
                asyncPlayer.switchMapSome { it.playWhenReadyChanges }
        // share lets several subscribers use one upstream subscription to the player's progress
        // instead of one subscription each.
        this.contentProgress =
                asyncPlayer.switchMapSome { it.contentProgress }.share()
        this.currentProgress =
                asyncPlayer.switchMapSome { it.currentProgress }.share()
        this.closedCaptions =
                asyncPlayer.switchMapSome { it.closedCaptions }
        this.quality =
                asyncPlayer.switchMapSome { it.quality }
        this.currentMediaItem =
                asyncPlayer.switchMapSome { it.currentMediaItem }

        // Runs when disposable is disposed. It pushes None for the view, which filterSome in
        // mapPlayer drops, releases the player still held by asyncPlayerSubject, and then sets
        // None so every output goes empty.
        disposable.add(Disposables.fromAction {
            playerViewSubject.onNext(None)
            asyncPlayerSubject.value?.toNullable()?.release()
            asyncPlayerSubject.onNext(None)
        })

        // Command handling starts at construction, so commands sent before any player is set are
        // already recorded in PlaybackState.
        disposable.addAll(
            mapPlayer(),
            handlePlayerCommands()
        )
    }

    /**
     * Passing null releases the current player and leaves every output empty until another player
     * is set.
     */
    fun setPlayer(videoPlayer: VideoPlayer?) {
        commandSubject.onNext(Command.SetPlayer(videoPlayer))
    }

    override fun bindPlayerView(playerView: PlayerView) {
        playerViewSubject.onNext(Some(playerView))
    }

    /**
     * Throws IllegalArgumentException while no player has been set, or after Release has cleared
     * it.
     */
    override val mediaSession: MediaSession
        get() {
            return requireNotNull(playbackState.player).mediaSession
        }

    /**
     * The position is stored with the item, so a player set later starts from it.
     */
    override fun setMediaItem(mediaItem: MediaItem, position: Long) {
        commandSubject.onNext(Command.SetMedia(Media(mediaItem, position)))
    }

    override fun play() {
        commandSubject.onNext(Command.Play)
    }

    override fun pause() {
        commandSubject.onNext(Command.Pause)
    }

    override fun setRepeatMode(repeatMode: VideoPlayer.RepeatMode) {
        commandSubject.onNext(Command.RepeatMode(repeatMode))
    }

    override fun seekTo(position: Long) {
        commandSubject.onNext(Command.SeekTo(position))
    }

    override fun clear() {
        commandSubject.onNext(Command.Clear)
    }

    override fun release() {
        commandSubject.onNext(Command.Release)
    }

    override fun releaseMediaSession() {
        commandSubject.onNext(Command.ReleaseMediaSession)
    }

    override fun selectQuality(quality: Quality) {
        commandSubject.onNext(Command.SelectQuality(quality))
    }

    override fun clearQualitySelection() {
        commandSubject.onNext(Command.ClearQualitySelection)
    }

    override fun selectClosedCaption(closedCaption: ClosedCaption) {
        commandSubject.onNext(Command.SelectClosedCaptions(closedCaption))
    }

    override fun clearClosedCaptionSelection() {
        commandSubject.onNext(Command.ClearClosedCaptionSelection)
    }

    /**
     * Emits only once a view has been bound. After that, on every player change a None detaches
     * the view by clearing its player, and a Some hands the view to that player's own
     * bindPlayerView.
     */
    private fun mapPlayer(): Disposable =
        Observable.combineLatest(asyncPlayer, playerViewSubject.filterSome(), { optional, view -> optional to view })
            .subscribe { (optional, view) ->
                when (optional) {
                    None -> view.player = null
                    is Some -> optional.value.bindPlayerView(view)
                }
            }

    /**
     * The second source turns play/pause changes made on the inner player itself, with REMOTE or
     * USER_REQUEST reasons only, into Play or Pause commands. This keeps playWhenReady matching
     * the player, so a later swap resumes or pauses correctly; changes with other reasons are
     * ignored. Because handleCommand returns the same instance, the scan keeps one PlaybackState
     * and the field is only re-pointed at it.
     */
    private fun handlePlayerCommands(): Disposable =
        Observable.merge(
            commandSubject,
            asyncPlayer.switchMapSome { (it.playWhenReadyChanges) }
                .filter { it.reason == VideoPlayer.PlayWhenReadyChange.Reason.REMOTE || it.reason == VideoPlayer.PlayWhenReadyChange.Reason.USER_REQUEST }
                .map { if (it.shouldPlayWhenReady) Command.Play else Command.Pause }
        )
            .scan(PlaybackState(), PlaybackState::handleCommand)
            .subscribe { playbackState = it }

    /**
     * Declared as an inner class so it can reach asyncPlayerSubject and the outer disposable.
     */
    private inner class PlaybackState {
        /**
         * Only SetPlayer and Release change this value.
         */
        var player: VideoPlayer? = null
            private set
        private var playWhenReady = false
        /**
         * Written by SetMedia and Clear and by the progress subscription below. seekTo does not
         * touch it, so a seek shows up here only once progress is reported while playing.
         */
        var progress = 0L
        private var media: MediaItem? = null
        private val progressDisposable = CompositeDisposable()

        init {
            progressDisposable.add(
                asyncPlayer
                    .switchMapSome { player ->
                        player
                            .state
                            .switchMap {
                                // Progress is taken only in the Playing state. In any other state
                                // the inner stream is empty, so progress keeps the last value seen
                                // while playing.
                                if (it == VideoPlayer.State.Playing) {
                                    player.contentProgress
                                } else Observable.empty()
                            }
                    }
                    .subscribe { progress = it.progress }
            )
        }

        /**
         * Commands that only forward to the player are dropped while there is no player and are
         * not replayed to a later one. Only media, position and play intent carry over on a swap.
         */
        fun handleCommand(command: Command): PlaybackState {
            when (command) {
                // These are reset before the player is cleared, so a later swap hands no media to
                // the new player.
                Command.Clear -> {
                    media = null
                    playWhenReady = false
                    progress = 0L
                    player?.clear()
                }

                // Disposing disposable runs the teardown action from init and also ends the
                // mapPlayer and handlePlayerCommands subscriptions, so later commands are no
                // longer handled.
                Command.Release -> {
                    playWhenReady = false
                    media = null
                    progressDisposable.dispose()
                    disposable.dispose()
                    player?.release()
                    player = null
                }

                Command.ReleaseMediaSession -> {
                    player?.releaseMediaSession()
                }

                Command.Play -> {
                    playWhenReady = true
                    player?.play()
                }

                Command.Pause -> {
                    playWhenReady = false
                    player?.pause()
                }

                is Command.SetMedia -> {
                    media = command.media.mediaItem
                    progress = command.media.progress
                    player?.setMediaItem(command.media.mediaItem, command.media.progress)
                }

                is Command.SetPlayer -> {
                    // Setting the player that is already current does nothing.
                    if (command.player != player) {
                        // A new player receives the stored media at the last progress seen while
                        // playing, or at the position given to setMediaItem if none was seen since.
                        if (media != null) {
                            // hand the current media and position over to the new player
                            command.player?.setMediaItem(media!!, progress)
                        }
                        // The new player is put into the recorded play or pause state before it
                        // becomes current.
                        if (playWhenReady) {
                            command.player?.play()
                        } else {
                            command.player?.pause()
                        }
                        // The old player is released before the new one is published. After that,
                        // every output and mapPlayer switch to the new player, or go empty when it
                        // is null.
                        player?.release()
                        player = command.player
                        asyncPlayerSubject.onNext(command.player.toOptional())
                    }
                }

                is Command.SeekTo -> {
                    player?.seekTo(command.position)
                }

                is Command.RepeatMode -> {
                    player?.setRepeatMode(command.repeatMode)
                }

                is Command.SelectClosedCaptions -> {
                    player?.selectClosedCaption(command.closedCaption)
                }

                Command.ClearClosedCaptionSelection -> {
                    player?.clearClosedCaptionSelection()
                }

                is Command.SelectQuality -> {
                    player?.selectQuality(command.quality)
                }

                Command.ClearQualitySelection -> {
                    player?.clearQualitySelection()
                }
            }
            return this
        }
    }

    /**
     * Pairs a media item with its start position for SetMedia.
     */
    private data class Media(val mediaItem: MediaItem, val progress: Long = 0L)

    /**
     * Only present players are mapped, and None gives an empty stream. switchMap drops the
     * previous player's stream whenever a new value arrives.
     */
    private fun <R> Observable<Optional<VideoPlayer>>.switchMapSome(function: (VideoPlayer) -> Observable<R>): Observable<R> =
        this.switchMap { opt ->
            when (opt) {
                None -> Observable.empty<R>()
                is Some -> function(opt.value)
            }
        }
}
