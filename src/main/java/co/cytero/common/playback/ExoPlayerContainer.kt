/*
 * Wraps one ExoPlayer instance and republishes what it does as RxJava streams: player states,
 * error events and the subtitle renditions list. The constructor injects dependencies and builds
 * the player around a custom track selector. initWithPlayer must be called before any state or
 * error is published, because it attaches the player listener. prepare then marks a preparing
 * phase, so that the first READY state afterwards refreshes subtitles, picks a video quality and
 * emits PREPARED instead of READY. Subscribers filter the shared subjects through onPlayerEvent
 * and onPlayerState.
 */
package co.cytero.common.playback

import co.cytero.common.utils.Prefs
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector
import co.cytero.videoapp.util.PlayerUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.ui.SubtitleView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class ExoPlayerContainer {
    val TAG = "ExoPlayerContainer"


    /**
     * Filled by the inject call in init, which runs before the track selector reads it; reading it
     * earlier would throw because it is lateinit.
     */
    @Inject
    lateinit var closedCaptionManager: ClosedCaptionsManager

    /**
     * Set by prepare and cleared on the first STATE_READY after it, so PREPARED is emitted once
     * per prepare and later READY states emit READY.
     */
    private var mIsPreparing = false

    /**
     * Replays the latest renditions list to new subscribers; initWithPlayer seeds it with an empty
     * list.
     */
    private val mSubtitlesSubject: BehaviorSubject<List<HlsMultivariantPlaylist.Rendition>> = BehaviorSubject.create()

    /**
     * No replay: only subscribers present when an error arrives receive it.
     */
    private val playerEventSubject: PublishSubject<PlayerEvent> = PublishSubject.create()
    /**
     * Starts at IDLE and replays the current state, so a late subscriber to onPlayerState still
     * sees it if it matches the filter.
     */
    private val playerStateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.createDefault(PlayerState.IDLE)

    private val trackSelector: CyteroTrackSelector
    private val mPlayer: SimpleExoPlayer

    /**
     * Order matters: injection first, then the selector that needs closedCaptionManager, then the
     * player built with that selector.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
        trackSelector = CyteroTrackSelector(closedCaptionManager)
        val builder = SimpleExoPlayer.Builder(CyteroApplication.getInstance())
        builder.setTrackSelector(trackSelector)
        mPlayer = builder.build()
    }


    /**
     * The callback configures the player before the listener is attached, and the subtitle stream
     * is reset to empty.
     */
    fun initWithPlayer(initWithPlayer: (SimpleExoPlayer) -> Unit) {
        initWithPlayer(mPlayer)
        mSubtitlesSubject.onNext(emptyList())
        mPlayer.addListener(
            object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {

                    playerEventSubject.onNext(PlayerErrorEvent(error))
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                }

                override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Read before any new state is emitted, so the resume check below compares
                    // against the previous state.
                    val currentState = playerStateSubject.value
                    DPLog.it(
                        TAG,
                        "onPlayerStateChanged: from  [%s] to [%s]",
                        currentState,
                        playbackStateToString(playbackState)
                    )
                    when (playbackState) {
                        Player.STATE_READY -> {
                            // For example, BUFFERING to READY with playWhenReady true reports a
                            // resume, while READY after a paused prepare does not.
                            if ((currentState == PlayerState.IDLE || currentState == PlayerState.BUFFERING) && mPlayer.playWhenReady) {
                                AnalyticsHelper.videoPlayingResumed()
                            }
                            if (mIsPreparing) {
                                // Subtitles are refreshed and quality is chosen only once tracks
                                // are known, that is, on the first READY after prepare.
                                refreshSubtitles()
                                selectQuality()
                                playerStateSubject.onNext(PlayerState.PREPARED)
                                mIsPreparing = false
                            } else {
                                playerStateSubject.onNext(PlayerState.READY)
                            }
                        }
                        Player.STATE_BUFFERING -> {
                            // Every buffering spell is reported to analytics as a pause.
                            AnalyticsHelper.videoPlayingPaused()
                            playerStateSubject.onNext(PlayerState.BUFFERING)
                        }
                        Player.STATE_ENDED -> {
                            AnalyticsHelper.videoPlayingCompleted(mPlayer.currentPosition, mPlayer.duration)
                            playerStateSubject.onNext(PlayerState.COMPLETED)
                        }
                        Player.STATE_IDLE -> {
                            playerStateSubject.onNext(PlayerState.IDLE)
                        }
                    }
                }
            }
        )
    }

    fun refreshSubtitles() {
        PlayerUtil.refreshSubtitles(mPlayer, mSubtitlesSubject)
    }

    private fun selectQuality() {
        // Keeps the highest-bitrate track per video height and applies the preferred default quality
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // Null until the selector has mapped tracks; in that case no parameters are changed.
        if (mappedTrackInfo != null) {
            (0 until mappedTrackInfo.rendererCount) // Iterate each renderer.
                .filter { rendererIndex: Int ->
                    C.TRACK_TYPE_VIDEO == mappedTrackInfo.getRendererType(
                        rendererIndex
                    )
                }
                .flatMap { rendererIndex: Int ->
                    val videoGroup = mappedTrackInfo.getTrackGroups(rendererIndex)
                    // Collects every track of every group in each video renderer, with its height
                    // and bitrate.
                    val groups = mutableListOf<Quality>()
                    for (groupIndex in 0 until videoGroup.length) {
                        val group = videoGroup[groupIndex]
                        for (trackIndex in 0 until group.length) {
                            val format = group.getFormat(trackIndex)
                            val quality = Quality(
                                trackGroup = group,
                                trackIndex = trackIndex,
                                format = Quality.Format(format.height, format.bitrate)
                            )
                            groups.add(quality)
                        }
                    }
                    groups
                }
                .groupBy { it.format.height }
                .mapNotNull { it.value.maxByOrNull { quality -> quality.format.bitrate } }
                .sortedByDescending { it.format.height }
                .also { list ->
                    val defaultQuality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0) ?: 0

                    val parameters = trackSelector.buildUponParameters()

                    val newParameters = if (defaultQuality == 0) {
                        parameters.clearOverrides()
                    } else {
                        // With the list above, 720 selects 720@3M and 600 selects 480@1M. A
                        // preference of 360 finds nothing at or below it, so the smallest, 480@1M,
                        // is used. An empty list gives null, which clears overrides.
                        val requestedQuality = list.firstOrNull { it.format.height <= defaultQuality } ?: list.lastOrNull()

                        requestedQuality?.let {
                            parameters.addOverride(
                                TrackSelectionOverride(
                                    it.trackGroup,
                                    it.trackIndex
                                )
                            )
                        } ?: parameters.clearOverrides()
                    }

                    // Built on the selector's current parameters, so only the override setting
                    // changes.
                    trackSelector.parameters = newParameters.build()
                }
        }
    }

    /**
     * Holds the track group and index needed to build a TrackSelectionOverride for the chosen
     * track.
     */
    data class Quality(
        val trackGroup: TrackGroup,
        val trackIndex: Int,
        val format: Format,
    ) {
        data class Format(
            val height: Int,
            val bitrate: Int,
        )
    }

    fun initSubtitleView(subtitleView: SubtitleView) {
        PlayerUtil.initSubtitleView(mPlayer, subtitleView)
    }

    private fun playbackStateToString(state: Int): String {
        return when (state) {
            Player.STATE_IDLE -> {
                "IDLE"
            }
            Player.STATE_BUFFERING -> {
                "BUFFERING"
            }
            Player.STATE_READY -> {
                "READY"
            }
            Player.STATE_ENDED -> {
                "ENDED"
            }
            else -> "Unknown state: $state"
        }
    }

    /**
     * Sets the preparing flag before prepare so the coming READY counts as PREPARED. Playback
     * stays paused until a caller sets playWhenReady.
     */
    fun prepare(mediaItem: MediaItem) {
        mIsPreparing = true
        mPlayer.setMediaItem(mediaItem)
        mPlayer.prepare()
        mPlayer.playWhenReady = false
        AnalyticsHelper.onInitPlayback()
    }

    fun onPlayerEvent(eventType: EventType?): Observable<PlayerEvent> {
        // A null type passes every event through.
        return playerEventSubject.filter { eventType == null || it.eventType == eventType }
    }

    fun onPlayerState(playerState: PlayerState?): Observable<PlayerState> {
        // A null state passes every state through, including the replayed current one.
        return playerStateSubject.filter { playerState == null || it == playerState }
    }

    fun release() {
        mPlayer.release()
    }

    fun onSubtitlesChanged(): Observable<List<HlsMultivariantPlaylist.Rendition>> = mSubtitlesSubject

    fun getCurrentPosition(): Long {
        return mPlayer.currentPosition
    }
}
