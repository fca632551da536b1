/*
 * Display data for one video tile: id and title are required, the rest may be null.
 */
package tv.powr.compose.model

import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.entity.VideoId

data class ThumbnailViewData(
    val id: VideoId,
    val title: String,
    val subtitle: String?,
    val description: String?,
    val contentType: String?,
    val thumbnail: Thumbnail?
)
