package co.cytero.videoapp.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.api.model.VideoItem

/**
 * Items are the same video when their uids match; their contents are the same when what a row
 * shows (title, thumbnail, lock icon) is.
 */
class VideoItemDiffUtil : DiffUtil.ItemCallback<VideoItem>() {

    override fun areItemsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean =
        oldItem.uid == newItem.uid

    override fun areContentsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean =
        oldItem.title == newItem.title &&
            oldItem.thumbnail == newItem.thumbnail &&
            oldItem.isLockIconVisible == newItem.isLockIconVisible
}
