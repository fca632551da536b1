/*
 * Shows video items as thumbnail cards, diffed by the given callback (VideoItemDiffUtil by
 * default). Each bind fills the card, widens the context menu button's touch area and wires taps:
 * the card calls onClick, the button calls onContextMenu. onViewRecycled clears those listeners
 * and the delegate, so a reused holder keeps nothing of its old item. Subclasses swap the layout
 * and holder through onCreateViewHolder.
 */
package co.cytero.videoapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.setTouchArea
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.util.AppSettings

open class BaseExtraAdapter(
    val context: Context,
    val onClick: (List<VideoItem>, Int, VideoItem) -> Unit,
    val onContextMenu: (VideoItem) -> Unit,
    diffUtil: DiffUtil.ItemCallback<VideoItem> = VideoItemDiffUtil()
) : ListAdapter<VideoItem, ExtraViewHolder>(diffUtil) {

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        val movie = getItem(position)
        holder.image.showThumbnail(movie.thumbnail)
        holder.title.text = movie.title
        holder.lockIcon.isVisible = movie.isLockIconVisible
        // The setting is read on each bind, so a change shows once cards rebind.
        holder.moreActions.setVisible(AppSettings.isVideoInfoEnabled())
        setupTouchDelegate(holder)

        holder.itemView.setOnClickListener {
            // The callback gets the whole current list, the holder's current index and the item.
            val currentPosition = holder.adapterPosition
            // The index is read at tap time, since items may have moved since bind; NO_POSITION
            // means the holder is leaving, and the tap is ignored. movie is still the item
            // captured at bind.
            if (currentPosition != RecyclerView.NO_POSITION) {
                onClick(currentList, currentPosition, movie)
            }
        }
        holder.moreActions.setOnClickListener {
            onContextMenu(movie)
        }
    }

    // Enlarges the tappable area of the context menu button
    private fun setupTouchDelegate(holder: ExtraViewHolder) {
        val delegateSize =
            holder.itemView.resources.getDimensionPixelSize(R.dimen.context_menu_touch_area)
        // Any delegate left from an earlier bind is dropped before the new one is set.
        holder.itemView.touchDelegate = null
        holder.itemView.setTouchArea(
            holder.moreActions,
            delegateSize, delegateSize,
            delegateSize, delegateSize
        )
    }

    override fun onViewRecycled(holder: ExtraViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the listeners stops them from holding the old item once the holder is reused.
        holder.itemView.setOnClickListener(null)
        holder.moreActions.setOnClickListener(null)
        holder.itemView.touchDelegate = null
    }

    /**
     * Inflated against parent without attaching, so layout params come from the RecyclerView,
     * which adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        return ExtraViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_movie_extra,
                parent, false
            )
        )
    }
}
