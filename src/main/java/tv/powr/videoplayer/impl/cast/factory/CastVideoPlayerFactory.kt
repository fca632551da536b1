/*
 * Turns the Optional cast context from CastContextProvider into an Optional VideoPlayer. An empty
 * context passes through as an empty result. A present context becomes a CastVideoPlayer, and that
 * one context value backs both its CastPlayer and its castContext. A new player is built in map
 * each time the provided Single emits.
 */
package tv.powr.videoplayer.impl.cast.factory

import android.content.Context
import androidx.media3.cast.CastPlayer
import androidx.media3.cast.MediaItemConverter
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.impl.videoPlayer.builder.CastVideoPlayer

interface CastVideoPlayerFactory {
    fun create():Single<Optional<VideoPlayer>>

    class Impl(
        private val context: Context,
        private val castContextProvider: CastContextProvider,
        private val mediaItemConverter: MediaItemConverter
    ) : CastVideoPlayerFactory {

        override fun create(): Single<Optional<VideoPlayer>> {
            return castContextProvider.provideCastContext()
                .map { optionalCastContext ->
                    when (optionalCastContext) {
                        // null.toOptional() yields an empty Optional. With no cast context the
                        // Single still succeeds, and callers must check for None instead of
                        // handling an error.
                        None -> null.toOptional()
                        is Some -> CastVideoPlayer(
                            castPlayer = CastPlayer(optionalCastContext.value, mediaItemConverter),
                            castContext = optionalCastContext.value,
                            context = context,
                        ).toOptional()
                    }
                }
        }
    }
}
