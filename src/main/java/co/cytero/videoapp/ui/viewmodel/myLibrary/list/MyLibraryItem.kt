/*
 * Models the rows of the My Library list as either a video poster or one progress row, and lets
 * DiffUtil compare them. Each subtype exposes its own ItemCallback through differ, and the shared
 * DIFF_2 instance sends every comparison to the new item's differ. A list that mixes posters and
 * the progress row therefore diffs by type, and a poster never matches a progress row.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem

sealed class MyLibraryItem {

    /**
     * Data-class equality covers all five fields, so a change in isDownloaded alone keeps the item
     * (same id) but marks its contents as changed.
     */
    data class Poster(
        val id: String?,
        val title: String?,
        val poster: Thumbnail?,
        val type: ContentType,
        val isDownloaded: Boolean,
    ) : MyLibraryItem() {

        // The poster falls back to the background, then the thumbnail, as VideoItem.getMoviePoster does.
        constructor(video: VideoItem, isDownloaded: Boolean) : this(video.uid, video.title, video.moviePoster,
            if (video.isMovie) ContentType.Movie else if (video.isSeries) ContentType.Series else ContentType.Unknown, isDownloaded)

        override val differ: DiffUtil.ItemCallback<MyLibraryItem> = DIFF

        /**
         * The secondary constructor checks isMovie first, so a video flagged as both a movie and a
         * series becomes Movie; a video that is neither becomes Unknown.
         */
        sealed class ContentType {
            object Series : ContentType()
            object Movie : ContentType()
            object Unknown : ContentType()
        }

        companion object DIFF : DiffUtil.ItemCallback<MyLibraryItem>() {
            /**
             * Two posters with null ids count as the same item, since null == null.
             */
            override fun areItemsTheSame(oldItem: MyLibraryItem, newItem: MyLibraryItem): Boolean =
                oldItem is Poster && newItem is Poster && oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: MyLibraryItem,
                newItem: MyLibraryItem
            ): Boolean =
                oldItem is Poster && newItem is Poster && oldItem == newItem

            /**
             * Whenever contents differ, the old Poster becomes the change payload, so a partial
             * rebind can compare it against the new one.
             */
            override fun getChangePayload(oldItem: MyLibraryItem, newItem: MyLibraryItem): Any =
                oldItem
        }
    }

    /**
     * A single object, so any two Progress rows are both the same item and equal. Its DIFF does
     * not override getChangePayload and so yields DiffUtil's default null.
     */
    object Progress : MyLibraryItem() {

        override val differ: DiffUtil.ItemCallback<MyLibraryItem> = DIFF

        object DIFF : DiffUtil.ItemCallback<MyLibraryItem>() {
            override fun areItemsTheSame(oldItem: MyLibraryItem, newItem: MyLibraryItem): Boolean =
                oldItem is Progress && newItem is Progress

            override fun areContentsTheSame(
                oldItem: MyLibraryItem,
                newItem: MyLibraryItem
            ): Boolean =
                oldItem is Progress && newItem is Progress
        }
    }

    /**
     * Each subtype returns its own callback here; DIFF below uses it to pick the comparison for
     * the new item.
     */
    abstract val differ: DiffUtil.ItemCallback<MyLibraryItem>

    // Delegates the comparison to the differ of the new item
    class DIFF : DiffUtil.ItemCallback<MyLibraryItem>() {

        // Equal items, such as the Progress object or identical posters, match without consulting
        // the differ.
        override fun areItemsTheSame(oldItem: MyLibraryItem, newItem: MyLibraryItem): Boolean =
            oldItem == newItem || newItem.differ.areItemsTheSame(oldItem, newItem)

        override fun areContentsTheSame(oldItem: MyLibraryItem, newItem: MyLibraryItem): Boolean =
            newItem.differ.areContentsTheSame(oldItem, newItem)

        override fun getChangePayload(oldItem: MyLibraryItem, newItem: MyLibraryItem): Any? =
            newItem.differ.getChangePayload(oldItem, newItem)
    }

    companion object {
        /**
         * Exposed as a static field to Java; one stateless instance is enough for all lists.
         */
        @JvmField
        val DIFF_2 = DIFF()
    }
}
