/*
 * A closed set of context-menu entries, each with an Int icon id and a title. Because the class is
 * sealed, a `when` over TitledItem can cover every subclass without an else branch. Only the
 * remove, watch-later and download entries also hold the VideoItem they act on.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.api.model.VideoItem
import tv.powr.downloads.domail.DownloadStatus

sealed class TitledItem : ContextItem {

    abstract val iconId: Int
    abstract val title: String

    data class RemoveFromContinueWatching(
        override val iconId: Int,
        override val title: String,
        val video: VideoItem
    ) : TitledItem()

    data class WatchLaterItem(
        val isActive: Boolean,
        val video: VideoItem,
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

    /**
     * Data-class equality includes downloadStatus, so the same video in another download state is
     * a different entry.
     */
    data class DownloadItem(
        override val iconId: Int,
        override val title: String,
        val video: VideoItem,
        val downloadStatus: DownloadStatus
    ) :
        TitledItem()

    data class InfoItem(
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

    data class PlayItem(
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

    data class ShareItem(
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

    data class CloseItem(
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

    data class ResumeItem(
        override val iconId: Int,
        override val title: String
    ) :
        TitledItem()

}
