package tv.powr.videoplayer.impl.videoPlayer.builder

import androidx.media3.cast.CastPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.session.MediaSession
import com.google.android.gms.cast.framework.CastContext
import android.content.Context
import java.util.UUID
import tv.powr.videoplayer.MediaSessionFactory
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.impl.ad.PowrImaAdsLoader
import tv.powr.videoplayer.impl.videoPlayer.PlainVideoPlayer
import tv.powr.videoplayer.impl.videoPlayer.trackselector.PowrTrackSelector
import tv.powr.videoplayer.impl.videoPlayer.CastVideoPlayer as CastVideoPlayerImpl

/**
 * A local player over an ExoPlayer that both ad loaders are attached to. On release the shared
 * client-side loader is detached from it, unless a newer player has taken it over already (the
 * DAI loader is simply handed the next player).
 */
internal fun VideoPlayer(
    player: Player,
    imaAdsLoader: PowrImaAdsLoader,
    daiAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader,
    trackSelector: PowrTrackSelector?,
    mediaSessionFactory: MediaSessionFactory,
): VideoPlayer {
    val plainVideoPlayer = PlainVideoPlayer(player, mediaSessionFactory, trackSelector)
    return object : VideoPlayer by plainVideoPlayer {
        override fun release() {
            if (imaAdsLoader.player === player) imaAdsLoader.setPlayer(null)
            plainVideoPlayer.release()
        }
    }
}

/**
 * A player for a cast session; its media session only stands for the remote playback.
 */
internal fun CastVideoPlayer(castPlayer: CastPlayer, castContext: CastContext, context: Context): VideoPlayer =
    CastVideoPlayerImpl(
        delegate = PlainVideoPlayer(
            player = castPlayer,
            mediaSessionFactory = { player: Player ->
                MediaSession.Builder(context, player).setId(UUID.randomUUID().toString()).build()
            },
            trackSelector = null,
        ),
        castContext = castContext,
    )
