/*
 * Turns the playback queue's current video into the analytics screen it belongs to, as a stream of
 * Optional values that are empty for live channels.
 */
package co.cytero.videoapp.ui.viewmodel.playback.screen

import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import io.reactivex.Observable
import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

class PlaybackScreenAnalyticsProvider(private val queueController: PlaybackQueueController) {

    /**
     * filterSome drops emissions where the queue has no current video, so an empty queue emits
     * nothing here rather than an empty Optional; the stream is set up once when the provider is
     * created.
     */
    val screen: Observable<Optional<Screen>> = queueController.currentVideo
        .filterSome()
        .map {
            // Video, Extra and Trailer all report as ChannelVideo, and only Episode adds the
            // series id and title, giving five fields where a Trailer gives three. LiveChannel
            // yields null, which toOptional turns into an empty Optional.
            when (it) {
                is PlayingVideoEntity.Video,
                is PlayingVideoEntity.Extra,
                is PlayingVideoEntity.Trailer -> Screen.Playback.ChannelVideo(
                    it.video.title,
                    it.video.id.id,
                    it.channel.id.value
                )
                is PlayingVideoEntity.LiveEvent -> Screen.Playback.LiveEvent(
                    it.video.title,
                    it.video.id.id,
                    it.channel.id.value
                )
                is PlayingVideoEntity.Movie -> Screen.Playback.Movie(
                    it.video.title,
                    it.video.id.id,
                    it.channel.id.value
                )
                is PlayingVideoEntity.Episode -> Screen.Playback.Episode(
                    it.video.title,
                    it.video.id.id,
                    it.channel.id.value,
                    it.series.id.value,
                    it.series.title
                )
                is PlayingVideoEntity.PlaylistItem ->
                    Screen.Playback.PlaylistVideo(
                        it.video.title,
                        it.video.id.id,
                        it.channel.id.value
                    )
                is PlayingVideoEntity.LiveChannel -> null
            }.toOptional()
        }
}
