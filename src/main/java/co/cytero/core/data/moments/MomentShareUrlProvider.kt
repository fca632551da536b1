/*
 * Builds a share URL for a moment in a playing video by filling a string-resource format with the
 * base domain, the lowercased channel id, the video id and the moment time in seconds. Impl picks
 * the format by the PlayingVideoEntity subtype: episodes also insert the series id, playlist items
 * use their own format, and trailers, extras and plain videos share one format.
 */
package co.cytero.core.data.moments

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R

import java.util.Locale
import java.util.concurrent.TimeUnit

interface MomentShareUrlProvider {

  fun provideShareUrl(entity: PlayingVideoEntity, timestamp: Long): String

  class Impl(private val stringResources: StringResources,
             private val baseDomain: String) : MomentShareUrlProvider {

    override fun provideShareUrl(entity: PlayingVideoEntity, timestamp: Long): String {
      // The timestamp is taken as milliseconds; toSeconds truncates, so 90500 ms becomes 90.
      val timeStampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp)
      // Any other subtype reaches the else branch and throws IllegalStateException through
      // error().
      return when (entity) {
        is PlayingVideoEntity.Movie -> {
          // Ids are lowercased with Locale.ROOT so the URL does not depend on the device locale.
          stringResources.getString(R.string.share_moment_movie_url_format,
              baseDomain,
              entity.channel.id.value.lowercase(Locale.ROOT),
              entity.video.id.id,
              timeStampSeconds)
        }
        is PlayingVideoEntity.Episode -> {
          stringResources.getString(R.string.share_moment_episode_url_format,
              baseDomain,
              entity.channel.id.value.lowercase(Locale.ROOT),
              entity.series.id.value.lowercase(Locale.ROOT),
              entity.video.id.id,
              timeStampSeconds)
        }
        is PlayingVideoEntity.PlaylistItem -> {
          stringResources.getString(R.string.share_play_playlist_video_url_format,
              baseDomain,
              entity.channel.id.value.lowercase(Locale.ROOT),
              entity.video.id.id,
              timeStampSeconds)
        }
        is PlayingVideoEntity.Trailer,
        is PlayingVideoEntity.Extra,
        is PlayingVideoEntity.Video -> {
          stringResources.getString(R.string.share_moment_video_url_format,
              baseDomain,
              entity.channel.id.value.lowercase(Locale.ROOT),
              entity.video.id.id,
              timeStampSeconds)
        }
        else -> error("Unsupported type=$entity is provided for moment share url")
      }
    }
  }
}
