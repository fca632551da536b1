/*
 * Bundles a VideoItem with two watch-later flags into one value with generated equality and copy.
 */
package co.cytero.videoapp.ui.activity.movie

import co.cytero.core.api.model.VideoItem

data class HeaderViewData(
    val video: VideoItem,
    val isWatchLaterEnabled: Boolean,
    val isWatchLater: Boolean
)
