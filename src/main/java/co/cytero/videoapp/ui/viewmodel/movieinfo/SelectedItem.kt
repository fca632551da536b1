package co.cytero.videoapp.ui.viewmodel.movieinfo

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId

/**
 * What the details screen asked to open: an extra from a list, a movie, a series, an episode of
 * a series, or nothing (the selection is cleared).
 */
sealed class SelectedItem {
    object None : SelectedItem()
    class Extra(val extras: Array<VideoItem>, val position: Int, val movie: VideoItem) : SelectedItem()
    data class Movie(val movie: VideoItem, val channel: Channel) : SelectedItem()
    data class Series(val series: VideoItem, val channel: Channel) : SelectedItem()
    data class Episode(val videoId: VideoId, val series: VideoItem) : SelectedItem()

    companion object {
        fun selectExtra(extras: Array<VideoItem>, position: Int, movie: VideoItem): SelectedItem = Extra(extras, position, movie)
        fun selectMovie(movie: VideoItem, channel: Channel): SelectedItem = Movie(movie, channel)
        fun selectSeries(series: VideoItem, channel: Channel): SelectedItem = Series(series, channel)
        fun selectEpisode(videoId: VideoId, series: VideoItem): SelectedItem = Episode(videoId, series)
        fun unselect(): SelectedItem = None
    }
}
