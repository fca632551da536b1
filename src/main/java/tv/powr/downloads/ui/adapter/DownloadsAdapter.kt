/*
 * Binds download rows to a RecyclerView through the delegate-adapter pattern for items of type
 * DownloadsViewData. The adapter inflates item_download_video_thumb and creates a ViewHolder that
 * receives both click callbacks. A full bind fills title, thumbnail, description and action
 * button. A payload bind rebinds only the fields that differ from a payload snapshot, and unbind
 * clears both click listeners so a recycled view does not call back with stale data.
 */
package tv.powr.downloads.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.downloads.ui.viewModel.DownloadsViewData

class DownloadsAdapter(
    private val onClick: (DownloadsViewData) -> Unit,
    private val onActionClicked: (DownloadsViewData) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<DownloadsViewData, DownloadsViewData, DownloadsAdapter.ViewHolder>() {

    @LayoutRes
    private val layoutRes = R.layout.item_download_video_thumb

    override fun isMatchingType(item: Any): Boolean = item is DownloadsViewData

    override fun getLayoutRes(): Int = layoutRes

    /**
     * The adapter's onActionClicked reaches the holder as onContextMenuClick and fires for the
     * action button, while onClick fires for the whole row.
     */
    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onClick, onActionClicked)

    class ViewHolder(view: View,
                     private val onClick: (DownloadsViewData) -> Unit,
                     private val onContextMenuClick: (DownloadsViewData) -> Unit): BaseViewHolder<DownloadsViewData>(view) {

        private val thumbnail = ViewUtils.find(view, R.id.thumbnail) as CyteroImageView
        private val title = ViewUtils.find(view, R.id.title) as TextView
        private val description = ViewUtils.find(view, R.id.description) as TextView
        private val action = ViewUtils.find(view, R.id.action) as ImageButton

        override fun bind(item: DownloadsViewData) {
            itemView.setOnClickListener {
                onClick.invoke(item)
            }
            bindTitle(item)
            bindThumbnail(item)
            bindDescription(item)
            bindAction(item)
        }

        // Only payloads of type DownloadsViewData are used; for each one, a field is rebound when
        // the bound item differs from that payload. If the list holds no such payload, no field is
        // rebound and the row keeps its current views.
        override fun bind(item: DownloadsViewData, payloads: List<Any>) {
            payloads
                .filterIsInstance<DownloadsViewData>()
                .forEach { data ->
                    itemView.setOnClickListener {
                        // The row listener captures item rather than the payload, so clicks report
                        // the item passed to this bind.
                        onClick.invoke(item)
                    }
                    if (item.title != data.title) {
                        bindTitle(item)
                    }
                    if (item.thumbnail != data.thumbnail) {
                        bindThumbnail(item)
                    }
                    if (item.description != data.description) {
                        bindDescription(item)
                    }
                    if (item.action != data.action) {
                        bindAction(item)
                    }
                }
        }

        // Clearing both listeners matters because each bind installs closures that capture the
        // current item, and a recycled view must not keep invoking them.
        override fun unbind() {
            itemView.setOnClickListener(null)
            action.setOnClickListener(null)
        }

        private fun bindTitle(downloadsViewData: DownloadsViewData) {
            title.text = downloadsViewData.title
        }

        private fun bindThumbnail(downloadsViewData: DownloadsViewData) {
            // The flag is the inverse of isInvalid, so invalid entries get false, and it is set
            // before the thumbnail is requested.
            thumbnail.setDefaultErrorBehaviour(!downloadsViewData.isInvalid);
            thumbnail.showThumbnail(downloadsViewData.thumbnail);
        }

        private fun bindDescription(downloadsViewData: DownloadsViewData) {
            description.text = downloadsViewData.description
        }

        private fun bindAction(downloadsViewData: DownloadsViewData) {
            // All three when blocks switch on the same action, so a new Action value must be added
            // to each of them. For Delete, the button gets the delete-confirmation text with the
            // title filled in, the delete icon and a red tint; ContextMenu gets the hint text, the
            // more icon and white.
            val contentDescription = when (downloadsViewData.action) {
                DownloadsViewData.Action.ContextMenu -> itemView.resources.getString(
                    R.string.hint_context_menu, downloadsViewData.title
                )

                DownloadsViewData.Action.Delete -> itemView.resources.getString(
                    R.string.delete_confirmation_body, downloadsViewData.title
                )
            }

            val displayIcon = when (downloadsViewData.action) {
                DownloadsViewData.Action.ContextMenu -> R.drawable.ic_more
                DownloadsViewData.Action.Delete -> R.drawable.baseline_delete_24
            }

            val displayColor = when (downloadsViewData.action) {
                DownloadsViewData.Action.ContextMenu -> R.color.white
                DownloadsViewData.Action.Delete -> R.color.red
            }

            action.contentDescription = contentDescription
            action.setImageResource(displayIcon)
            action.setColorFilter(itemView.resources.getColor(displayColor))
            // The listener is replaced on every bind of the action, so it always carries the
            // latest data passed here.
            action.setOnClickListener {
                onContextMenuClick.invoke(downloadsViewData)
            }
        }
    }
}
