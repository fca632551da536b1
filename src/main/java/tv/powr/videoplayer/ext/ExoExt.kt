/*
 * Exposes a Media3 Player as RxJava streams of playback state, current media item, video qualities
 * and text tracks, plus one-shot reads of state and item. Each stream registers its own
 * Player.Listener when subscribed and removes it through setCancellable when that subscriber
 * disposes. The state stream and the one-shot state read share one mapping from the player's
 * integer state, which needs playWhenReady to tell Playing from Paused. The item stream emits the
 * current value first, while the quality and caption streams wait for the next tracks change.
 */
package tv.powr.videoplayer.ext

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import io.reactivex.Observable
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.quality.Quality

/**
 * Reads playbackState at call time, so the result reflects the player only at that moment.
 */
fun Player.getPlayerState(): VideoPlayer.State {
    return mapPlaybackStateToVideoPlayerState(playbackState)
}

/**
 * READY is split by playWhenReady: true gives Playing, false gives Paused. Any value outside the
 * four known constants throws IllegalStateException through error().
 */
internal fun Player.mapPlaybackStateToVideoPlayerState(state: Int): VideoPlayer.State {
    return when (state) {
        Player.STATE_IDLE -> VideoPlayer.State.Idle
        Player.STATE_BUFFERING -> VideoPlayer.State.Buffering
        Player.STATE_READY -> if (playWhenReady) VideoPlayer.State.Playing else VideoPlayer.State.Paused
        Player.STATE_ENDED -> VideoPlayer.State.Ended
        else -> error("Unknown player state=$state")
    }
}

/**
 * startWith prepends a callable evaluated at subscribe time, so each subscriber first receives the
 * current state before any listener event.
 */
fun Player.stateChanges(): Observable<VideoPlayer.State> {
    return Observable.create<VideoPlayer.State> { emitter ->
        val stateChangedListener = object : Player.Listener {

            // Exoplayer executes `STATE_IDLE` state change when an error
            // occurs, so we exclude that event in case there is an error
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_IDLE &&
                    playerError != null
                ) {
                    return
                }
                // The mapping reads the player's current playWhenReady, not a value carried by
                // this event.
                val state = mapPlaybackStateToVideoPlayerState(playbackState)
                emitter.onNext(state)
            }

            override fun onPlayerErrorChanged(error: PlaybackException?) {
                if (error == null) {
                    // This means that ExoPlayer
                    // has recovered from a previous error.
                    emitter.onNext(getPlayerState())
                } else {
                    // Subscribers see the failure only through this Error state, which is why the
                    // IDLE that accompanies it is skipped above.
                    emitter.onNext(VideoPlayer.State.Error(error))
                }
            }

            // Playing and Paused both come from READY, so a playWhenReady flip without a state
            // change would otherwise go unreported. Re-reading the whole state can repeat a value
            // already emitted, for example Buffering again when play is toggled while buffering.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                emitter.onNext(getPlayerState())
            }
        }

        addListener(stateChangedListener)
        emitter.setCancellable { removeListener(stateChangedListener) }
    }.startWith(
        Observable.fromCallable { getPlayerState() }
    )
}

fun Player.mediaItemChanges(): Observable<Optional<MediaItem>> {
    // Subscribers receive the current item, or an empty Optional when there is none, before any
    // transition.
    return Observable.create { emitter ->
        emitter.onNext(getMediaItem())
        val mediaItemChangedListener = object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                emitter.onNext(mediaItem.toOptional())
            }
        }

        addListener(mediaItemChangedListener)
        emitter.setCancellable { removeListener(mediaItemChangedListener) }
    }
}

fun Player.getMediaItem(): Optional<MediaItem> {
    return currentMediaItem.toOptional()
}

fun Player.qualityChanges(): Observable<List<Quality>> {
    // Nothing is emitted until the first onTracksChanged after subscription, so a late subscriber
    // waits for the next tracks change.
    return Observable.create { emitter ->
        val tracksChangedListener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                // Every track of every video group becomes one Quality. trackIndex is the position
                // within its own group, so two groups of three tracks give indices 0, 1, 2, 0, 1,
                // 2. A change with no video groups emits an empty list.
                tracks.groups
                    .filter { it.mediaTrackGroup.type == C.TRACK_TYPE_VIDEO }
                    .flatMap { trackGroup ->
                        (0 until trackGroup.length).map { index ->
                            val format = trackGroup.getTrackFormat(index)
                            val mediaTrackGroup = trackGroup.mediaTrackGroup
                            Quality(
                                mediaTrackGroup = mediaTrackGroup,
                                trackIndex = index,
                                format = Quality.Format(format.height, format.bitrate)
                            )
                        }
                    }.also {
                        emitter.onNext(it)
                    }
            }
        }

        addListener(tracksChangedListener)
        emitter.setCancellable { removeListener(tracksChangedListener) }
    }
}

fun Player.closedCaptionChanges(): Observable<List<ClosedCaption>> {
    return Observable.create { emitter ->
        val trackChangedListener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                // A text format without an id is dropped. A missing language or label falls back
                // to the id, so id "3" with no language and label "English" gives language "3" and
                // label "English".
                tracks.groups
                    .filter { it.mediaTrackGroup.type == C.TRACK_TYPE_TEXT }
                    .flatMap { trackGroup -> (0 until trackGroup.length).map { it to trackGroup } }
                    .map { (trackIndex, trackGroup) ->
                        trackGroup.getTrackFormat(trackIndex)
                    }.mapNotNull { format ->
                        val trackId = format.id
                        val language = format.language
                        val label = format.label
                        if (trackId != null) {
                            ClosedCaption(
                                id = ClosedCaption.Id.Local(trackId),
                                language = language ?: trackId,
                                label = label ?: trackId
                            )
                        } else {
                            null
                        }
                    }.also {
                        // Each change emits the full list, which replaces the previous one rather
                        // than adding to it.
                        emitter.onNext(it)
                    }
            }
        }

        addListener(trackChangedListener)
        emitter.setCancellable { removeListener(trackChangedListener) }
    }
}
