/*
 * Models the kinds of rows a video list can show (thumbnail, poster, live event, error and
 * progress placeholders) as a sealed hierarchy, and lets RecyclerView's DiffUtil compare them.
 * Each subtype exposes a differ that points at its own comparison callback. The top-level DIFF
 * forwards its checks to the new item's differ, so one callback can diff a list that mixes
 * subtypes. Each subtype's callback returns false whenever either item is of another subtype.
 */
package tv.powr.viewdata

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem

sealed class VideoViewData {
    /**
     * Read by the top-level DIFF when this item is the new one; each subtype assigns its own DIFF
     * here.
     */
    abstract val differ: DiffUtil.ItemCallback<VideoViewData>

    data class ThumbnailViewData @Deprecated("") constructor(
        val uid: String,
        val title: String,
        val thumbnail: Thumbnail?,
        val isLockIconVisible: Boolean,
        val isDownloaded: Boolean,
        val metadata: Metadata?,
        @Deprecated("Used only for compatibility with [co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks]")
        val videoItem: VideoItem?
    ) : VideoViewData() {

        // Leaves videoItem null; metadata may be omitted and defaults to null.
        constructor(
            uid: String,
            title: String,
            thumbnail: Thumbnail?,
            isLockIconVisible: Boolean,
            isDownloaded: Boolean,
            metadata: Metadata? = null
        ) : this(uid, title, thumbnail, isLockIconVisible, isDownloaded, metadata, null)

        override val differ: DiffUtil.ItemCallback<VideoViewData> = DIFF

        companion object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
            /**
             * Identity is the uid alone, so a row whose title or thumbnail changed but kept its
             * uid counts as the same item and moves on to the contents check.
             */
            override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is ThumbnailViewData && newItem is ThumbnailViewData && oldItem.uid == newItem.uid

            /**
             * Uses data-class equality over every constructor property, including metadata and
             * videoItem, so any difference there reports changed contents.
             */
            override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is ThumbnailViewData && newItem is ThumbnailViewData && oldItem == newItem

            /**
             * Hands back the old item itself as the payload, so the receiver can see the previous
             * state of the row.
             */
            override fun getChangePayload(oldItem: VideoViewData, newItem: VideoViewData): Any? =
                oldItem
        }

        // Compared by value as part of ThumbnailViewData equality, so a change in any of these
        // fields marks the row as changed.
        data class Metadata(
            val groupInfo: String,
            val extraInfo: String,
            val isLive: Boolean
        )
    }

    data class LiveEventViewData(
        val uid: String,
        val title: String,
        val thumbnail: Thumbnail.Scalable?,
        val isLockIconVisible: Boolean,
        val date: StartDate
    ) : VideoViewData() {

        override val differ: DiffUtil.ItemCallback<VideoViewData> = DIFF

        /**
         * Objects compare by identity, while StatDate compares by its string, so a new date string
         * counts as changed contents.
         */
        sealed class StartDate {
            object Live : StartDate()
            data class StatDate(val date: String) : StartDate()
            object Ended : StartDate()
        }

        companion object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
            override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is LiveEventViewData && newItem is LiveEventViewData && oldItem.uid == newItem.uid

            override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is LiveEventViewData && newItem is LiveEventViewData && oldItem == newItem

            override fun getChangePayload(oldItem: VideoViewData, newItem: VideoViewData): Any? =
                oldItem
        }
    }

    /**
     * Being a single object, any two Error items are the same item with the same contents. Its
     * DIFF does not override getChangePayload, so DiffUtil's default null payload applies.
     */
    object Error : VideoViewData() {

        override val differ: DiffUtil.ItemCallback<VideoViewData> = DIFF

        object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
            override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is Error && newItem is Error

            override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is Error && newItem is Error
        }
    }

    /**
     * Same comparison rules as Error: any two Progress items always match, and the payload stays
     * null.
     */
    object Progress : VideoViewData() {

        override val differ: DiffUtil.ItemCallback<VideoViewData> = DIFF

        object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
            override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is Progress && newItem is Progress

            override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is Progress && newItem is Progress
        }
    }

    data class PosterViewData @Deprecated("") constructor(
        val uid: String,
        val title: String,
        val thumbnail: Thumbnail?,
        val isLockIconVisible: Boolean,
        val isDownloaded: Boolean,
        val contentType: ContentType,
        @Deprecated("Used only for compatibility with [co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks]")
        val videoItem: VideoItem?
    ) : VideoViewData() {

        /**
         * Leaves videoItem null; unlike ThumbnailViewData, contentType has no default.
         */
        constructor(
            uid: String,
            title: String,
            thumbnail: Thumbnail?,
            isLockIconVisible: Boolean,
            isDownloaded: Boolean,
            contentType: ContentType
        ) : this(uid, title, thumbnail, isLockIconVisible, isDownloaded, contentType, null)

        override val differ: DiffUtil.ItemCallback<VideoViewData> = DIFF

        /**
         * Members are objects, so PosterViewData equality compares the content type by identity.
         */
        sealed class ContentType {
            object Unknown : ContentType()
            object Movie : ContentType()
            object Series : ContentType()
        }

        companion object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
            override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is PosterViewData && newItem is PosterViewData && oldItem.uid == newItem.uid

            override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
                oldItem is PosterViewData && newItem is PosterViewData && oldItem == newItem

            override fun getChangePayload(oldItem: VideoViewData, newItem: VideoViewData): Any? =
                oldItem
        }
    }

    // Delegates every comparison to the differ of the new item.
    companion object DIFF : DiffUtil.ItemCallback<VideoViewData>() {
        /** The same callback under the name the list adapters use. */
        val DIFF_2: DiffUtil.ItemCallback<VideoViewData> get() = this

        /**
         * The identity check returns true without asking any differ. Otherwise, for an old
         * ThumbnailViewData and a new PosterViewData with equal uids, PosterViewData.DIFF is used
         * and returns false.
         */
        override fun areItemsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
            (oldItem === newItem) || newItem.differ.areItemsTheSame(oldItem, newItem)

        /**
         * Has no identity shortcut, so the result always comes from the new item's differ, which
         * also rejects mixed subtypes.
         */
        override fun areContentsTheSame(oldItem: VideoViewData, newItem: VideoViewData): Boolean =
            newItem.differ.areContentsTheSame(oldItem, newItem)

        /**
         * For a new Error or Progress item this yields the default null payload. For the data
         * subtypes it yields the old item only when both items share the new item's subtype.
         */
        override fun getChangePayload(oldItem: VideoViewData, newItem: VideoViewData): Any? =
            newItem.differ.getChangePayload(oldItem, newItem)
    }
}
