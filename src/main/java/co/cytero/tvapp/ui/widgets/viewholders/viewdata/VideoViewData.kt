/*
 * Models the two shapes of video shown in cards, sharing an id, a title and an optional cover;
 * only the thumbnail form also carries a publish date string.
 */
package co.cytero.tvapp.ui.widgets.viewholders.viewdata

import co.cytero.core.api.model.Thumbnail

sealed class VideoViewData {
    abstract val id: String
    abstract val title: String
    abstract val cover: Thumbnail?

    data class ThumbnailViewData(
        override val id: String,
        override val title: String,
        override val cover: Thumbnail?,
        val publishDate: String
    ): VideoViewData()

    data class PosterViewData(
        override val id: String,
        override val title: String,
        override val cover: Thumbnail?
    ): VideoViewData()
}
