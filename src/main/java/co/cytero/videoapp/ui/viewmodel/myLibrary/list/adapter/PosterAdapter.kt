/*
 * Supplies the poster delegates for the library list. Phone and TV subclasses both match
 * MyLibraryItem.Poster, inflate their own layout and build view holders that forward clicks and
 * long clicks to the given callbacks. The phone holder shows a thumbnail and a downloaded badge,
 * uses the title as the content description, and on payload binds refreshes only the parts whose
 * values differ. The TV holder shows the thumbnail and title text and scales the row up while it
 * has focus.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary.list.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.animateScale
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem
import co.cytero.videoapp.util.ImageUtil

abstract class PosterAdapter() : DelegateAdapter.BaseListItemDelegateAdapter<MyLibraryItem.Poster, MyLibraryItem, PosterAdapter.BasePosterViewHolder>() {
    /**
     * Common holder type so that the adapter's type parameter covers both the phone and the TV
     * holders.
     */
    abstract class BasePosterViewHolder(view: View) : BaseViewHolder<MyLibraryItem.Poster>(view)

    override fun isMatchingType(item: Any): Boolean = item is MyLibraryItem.Poster

    class VideoAppPosterAdapter(
        private val onClick: (item: MyLibraryItem.Poster) -> Unit,
        private val onLongClick: (item: MyLibraryItem.Poster) -> Unit,
    ) : PosterAdapter() {
        override fun getLayoutRes(): Int = R.layout.list_item_my_library

        override fun createViewHolder(view: View): PosterViewHolder = PosterViewHolder(view, onClick, onLongClick)

        class PosterViewHolder(
            view: View,
            val onClick: (item: MyLibraryItem.Poster) -> Unit,
            val onLongClick: (item: MyLibraryItem.Poster) -> Unit
        ) : BasePosterViewHolder(view) {
            private val thumbnailView: ImageView = ViewUtils.find(view, R.id.thumbnail)
            private val downloadedBadge: View = ViewUtils.find(view, R.id.downloadedBadge)

            override fun bind(item: MyLibraryItem.Poster) {
                // Listeners are set on every full bind so they capture the current item; otherwise
                // a recycled holder would report the previous item. Returning true from the
                // long-click listener consumes the event, so no ordinary click follows.
                itemView.setOnClickListener { onClick(item) }
                itemView.setOnLongClickListener {
                    onLongClick(item)
                    true
                }
                bindThumbnail(item)
                bindDownloadBadge(item)
                bindTitle(item)
            }

            // Each Poster payload is compared with the item being bound, and only the parts that
            // differ are redrawn. For example, a payload that differs only in isDownloaded toggles
            // the badge without reloading the thumbnail. Payloads of any other type are ignored.
            override fun bind(item: MyLibraryItem.Poster, payloads: List<Any>) {
                payloads
                    .filterIsInstance<MyLibraryItem.Poster>()
                    .forEach {
                        if (item.isDownloaded != it.isDownloaded) {
                            bindDownloadBadge(item)
                        }
                        if (item.title != it.title) {
                            bindTitle(item)
                        }
                        if (item.poster != it.poster) {
                            bindThumbnail(item)
                        }
                    }
            }

            private fun bindTitle(item: MyLibraryItem.Poster) {
                // This layout has no title text view, so the title is exposed only for
                // accessibility.
                itemView.contentDescription = item.title
            }

            private fun bindDownloadBadge(item: MyLibraryItem.Poster) {
                ViewUtils.setVisible(downloadedBadge, item.isDownloaded)
            }

            private fun bindThumbnail(item: MyLibraryItem.Poster) {
                ImageUtil.builder()
                    .setView(thumbnailView)
                    .setThumbnail(item.poster)
                    .show()
            }

            // Clearing the listeners drops the holder's references to the callbacks and the bound
            // item while it is unbound.
            override fun unbind() {
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            }
        }
    }

    class TvPosterAdapter(
        private val onClick: (item: MyLibraryItem.Poster) -> Unit,
        private val onLongClick: (item: MyLibraryItem.Poster) -> Unit
    ) : PosterAdapter() {
        override fun getLayoutRes(): Int = R.layout.tv_list_item_my_library

        override fun createViewHolder(view: View): RecyclerView.ViewHolder = PosterViewHolder(view, onClick, onLongClick)

        class PosterViewHolder(
            view: View,
            val onClick: (item: MyLibraryItem.Poster) -> Unit,
            val onLongClick: (item: MyLibraryItem.Poster) -> Unit
        ) : BasePosterViewHolder(view) {
            private val thumbnailView: ImageView = ViewUtils.find(view, R.id.thumbnail)
            private val titleView: TextView = ViewUtils.find(view, R.id.title)

            init {
                // Set once in init because focus scaling does not depend on the item. Focus scales
                // X, Y and Z to 1.15, and losing focus scales them back to 1.
                itemView.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        view.animateScale(targetX = SCALE_UP_ANIM, targetY = SCALE_UP_ANIM, targetZ = SCALE_UP_ANIM)
                    } else {
                        view.animateScale(targetX = SCALE_DOWN_ANIM, targetY = SCALE_DOWN_ANIM, targetZ = SCALE_DOWN_ANIM)
                    }
                }
            }

            // The TV row has no download badge; a bind sets the listeners, the thumbnail and the
            // visible title text.
            override fun bind(item: MyLibraryItem.Poster) {
                itemView.setOnClickListener { onClick(item) }
                itemView.setOnLongClickListener {
                    onLongClick(item)
                    true
                }
                ImageUtil.builder()
                    .setView(thumbnailView)
                    .setThumbnail(item.poster)
                    .show()
                titleView.text = item.title
            }

            override fun unbind() {
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            }

            private companion object {
                /**
                 * 1.15 enlarges the focused poster by 15 percent, and 1 restores its normal size.
                 */
                private const val SCALE_UP_ANIM = 1.15f
                private const val SCALE_DOWN_ANIM = 1f
            }
        }
    }
}
