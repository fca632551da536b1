/*
 * Wraps another VideoPlayer for use during a cast session and passes every call to it except
 * state, captions, progress, quality and caption selection. State is rewritten so that Idle
 * becomes Ended when the cast context reports the media has ended. Progress values with a negative
 * position or duration are dropped. Captions come from the cast context, quality selection does
 * nothing, and caption selection sets active tracks on the current session's remote client.
 */
package tv.powr.videoplayer.impl.videoPlayer

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import io.reactivex.Observable

import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.ext.closedCaptions
import tv.powr.videoplayer.ext.isEnded
import tv.powr.videoplayer.quality.Quality

internal class CastVideoPlayer(private val delegate: VideoPlayer, private val castContext: CastContext) : VideoPlayer by delegate {

    /**
     * Looked up on every access, so it is null when no cast session is active, and caption calls
     * then do nothing.
     */
    private val mediaClient: RemoteMediaClient?
        get() = castContext.sessionManager.currentCastSession?.remoteMediaClient

    override val state: Observable<VideoPlayer.State> = delegate
        .state
        .scan { prev, newState ->
            if (newState == VideoPlayer.State.Idle && castContext.isEnded && prev !is VideoPlayer.State.Ended) {
                VideoPlayer.State.Ended
            } else {
                newState
            }
        }
        .replay(1).refCount()

    override val closedCaptions = castContext.closedCaptions().replay(1).refCount()

    override val contentProgress = delegate.contentProgress.filter { it.progress >= 0 && it.duration >= 0 }

    override val currentProgress = delegate.currentProgress.filter { it.progress >= 0 && it.duration >= 0 }

    override fun selectQuality(quality: Quality) {}

    override fun clearQualitySelection() {}

    override fun selectClosedCaption(closedCaption: ClosedCaption) {
        // Only remote caption ids map to cast track ids; any other caption is ignored.
        if (closedCaption.id is ClosedCaption.Id.Remote) {
            mediaClient?.setActiveMediaTracks(longArrayOf(closedCaption.id.value))
        }
    }

    override fun clearClosedCaptionSelection() {
        // An empty array turns off every active track.
        mediaClient?.setActiveMediaTracks(longArrayOf())
    }
}
