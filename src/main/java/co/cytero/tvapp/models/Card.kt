package co.cytero.tvapp.models

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem

/**
 * One item of a browse row. The type says which of video, movie, series or episode holds the item
 * and which presenter draws it; width and height are the card's size in pixels.
 */
class Card {

    enum class Type {
        VIDEO,
        LIVE_EVENT,
        MOVIE,
        SERIES,
        EPISODE,
        VIDEO_FEATURED,
        LIVE_EVENT_FEATURED,
        MOVIE_FEATURED,
        SERIES_FEATURED,
        EPISODE_FEATURED,
    }

    var id: Int = 0
    var type: Type = Type.VIDEO
    var title: String? = null
    var thumbnail: Thumbnail? = null
    var width: Int = 0
    var height: Int = 0
    var channel: Channel? = null

    var video: VideoItem? = null
    var movie: VideoItem? = null
    var series: VideoItem? = null
    var episode: VideoItem? = null
}
