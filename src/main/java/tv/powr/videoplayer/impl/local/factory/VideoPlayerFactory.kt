/*
 * Produces the local VideoPlayer. It wraps a fresh ExoPlayer from ExoPlayerFactory together with
 * the shared ad loaders and track selector, and hands over a callback that builds a MediaSession
 * for a given Player. The optional sessionActivity is attached to every session when it is
 * present.
 */
package tv.powr.videoplayer.impl.local.factory

import android.app.PendingIntent
import android.content.Context
import androidx.media3.common.Player
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.session.MediaSession
import io.reactivex.Single
import java.util.UUID
import tv.powr.videoplayer.MediaSessionFactory
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.impl.ad.PowrImaAdsLoader
import tv.powr.videoplayer.impl.videoPlayer.builder.VideoPlayer
import tv.powr.videoplayer.impl.videoPlayer.trackselector.PowrTrackSelector

interface VideoPlayerFactory {
    fun create(context:Context): Single<VideoPlayer>

    class Impl(
        private val context: Context,
        private val sessionActivity : PendingIntent? = null,
        private val trackSelector: PowrTrackSelector,
        private val imaAdsLoader: PowrImaAdsLoader,
        private val daiAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader,
        private val exoPlayerFactory : ExoPlayerFactory
    ):VideoPlayerFactory{
        override fun create(context:Context): Single<VideoPlayer> {
            // fromCallable defers building the ExoPlayer until subscription, and each subscription
            // creates a new player.
            return Single.fromCallable {
                VideoPlayer(
                    player = exoPlayerFactory.create(),
                    imaAdsLoader = imaAdsLoader,
                    daiAdsLoader = daiAdsLoader,
                    trackSelector = trackSelector,
                    mediaSessionFactory = ::createMediaSession
                )
            }
        }

        // Passed as a function reference, so VideoPlayer decides when a session is created and for
        // which player.
        internal fun createMediaSession(player: Player): MediaSession {
            return MediaSession.Builder(context, player).let { builder ->
                sessionActivity?.let { sessionActivity -> builder.setSessionActivity(sessionActivity) }
                // A random id keeps sessions distinct, since Media3 rejects two live sessions with
                // the same id in one app.
                builder.setId(UUID.randomUUID().toString()).build()
            }
        }
    }


}
