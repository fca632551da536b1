/*
 * Binds ThumbnailViewData to a video card with a thumbnail image, title, group and extra info
 * lines, a live label and a context menu button. Taps on the card and on the button go to the
 * constructor callbacks. A full bind sets every part. A payload bind compares each field with the
 * older ThumbnailViewData carried in the payload and redraws only the parts that differ. unbind
 * drops the click listeners and the card's TouchDelegate.
 */
package tv.powr.core.ui.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setFixedTouchArea
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView

class ThumbnailAdapter(
    private val onClick: (ThumbnailViewData) -> Unit,
    private val onContextMenuClick: (ThumbnailViewData) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<ThumbnailViewData, ThumbnailViewData, ThumbnailAdapter.ViewHolder>() {
    override fun getLayoutRes(): Int = R.layout.item_video_thumb_blaze

    override fun isMatchingType(item: Any): Boolean = item is ThumbnailViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(
        view,
        onClick,
        onContextMenuClick
    )

    class ViewHolder(
        view: View,
        private val onClick: (ThumbnailViewData) -> Unit,
        private val onContextMenuClick: (ThumbnailViewData) -> Unit,
    ) : BaseViewHolder<ThumbnailViewData>(view) {
        private val thumbnail: CyteroImageView = view.find(R.id.thumbnail)
        private val videoGroupInfo: TextView = view.find(R.id.videoGroupInfo)
        private val title: TextView = view.find(R.id.title)
        private val videoExtraInfo: TextView = view.find(R.id.videoExtraInfo)
        private val contextMenu: ImageButton = view.find(R.id.context_menu)
        private val label: TextView = view.find(R.id.label)
        // Size in pixels handed to setFixedTouchArea for the context menu button.
        private val touchArea = view.resources.getDimensionPixelSize(R.dimen.context_menu_touch_area)

        override fun bind(item: ThumbnailViewData) {
            bindClicks(item)
            bindIsLive(item)
            bindTitle(item)
            bindGroupInfo(item)
            bindExtraInfo(item)
            // Done only in the full bind; the payload path leaves the touch area as it was.
            itemView.setFixedTouchArea(contextMenu, touchArea)
            bindThumbnail(item)
        }

        override fun bind(item: ThumbnailViewData, payloads: List<Any>) {
            bindClicks(item)
            // Payloads of other types are ignored. Example: if the payload's title is "A" and the
            // item's is "B", with all other fields equal, only bindTitle runs. By then bindClicks
            // has already rebuilt the content description from "B".
            payloads.filterIsInstance<ThumbnailViewData>().forEach {
                // A payload for another id is skipped entirely.
                if (item.id != it.id) return@forEach
                if (item.isLive != it.isLive) bindIsLive(item)
                if (item.thumbnail != it.thumbnail) bindThumbnail(item)
                if (item.title != it.title) bindTitle(item)
                if (item.extraInfo != it.extraInfo) bindExtraInfo(item)
                if (item.groupInfo != it.groupInfo) bindGroupInfo(item)
            }
        }

        // These closures capture the item, so full and payload binds both set them again. The
        // context menu's content description is built from the title.
        private fun bindClicks(item: ThumbnailViewData) {
            itemView.setOnClickListener { onClick(item) }
            contextMenu.setOnClickListener { onContextMenuClick(item) }
            contextMenu.contentDescription =
                itemView.resources.getString(R.string.hint_context_menu, item.title)
        }

        private fun bindTitle(item: ThumbnailViewData) {
            title.text = item.title
        }

        private fun bindThumbnail(item: ThumbnailViewData) {
            thumbnail.showThumbnail(item.thumbnail)
        }

        private fun bindIsLive(item: ThumbnailViewData) {
            label.isVisible = item.isLive
        }

        private fun bindExtraInfo(item: ThumbnailViewData) {
            // Hidden for both null and empty text. The text is still assigned, so the view does
            // not keep a previous item's value.
            videoExtraInfo.isVisible = item.extraInfo.isNullOrEmpty().not()
            videoExtraInfo.text = item.extraInfo
        }

        private fun bindGroupInfo(item: ThumbnailViewData) {
            // Follows the same null-or-empty rule as the extra info line.
            videoGroupInfo.isVisible = item.groupInfo.isNullOrEmpty().not()
            videoGroupInfo.text = item.groupInfo
        }

        override fun unbind() {
            itemView.setTouchDelegate(null)
            itemView.setOnClickListener(null)
            contextMenu.setOnClickListener(null)
        }
    }
}
