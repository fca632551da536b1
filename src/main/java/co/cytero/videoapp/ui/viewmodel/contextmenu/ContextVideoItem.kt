/*
 * Pairs a video with its group and a list of action filters that defaults to empty. @JvmOverloads
 * lets Java callers omit the filters.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.filter.ActionFilter

data class ContextVideoItem @JvmOverloads constructor(
    val group: VideoGroup,
    val videoItem: VideoItem,
    val filters: List<ActionFilter> = listOf(),
) {

    /**
     * These flags and uid are read from videoItem once, at construction.
     */
    val isLiveEvent = videoItem.isLiveEvent
    val isVideo = videoItem.isVideo
    val isMovie = videoItem.isMovie
    val isEpisode = videoItem.isEpisode
    val isSeries = videoItem.isSeries
    val uid = videoItem.uid

}
