/*
 * Shows a channel's logo as a tile in a fullscreen channel list. bind loads the logo with Glide
 * and attaches click, long-click and focus listeners that pass the bound Channel to the
 * constructor callbacks. A focused tile grows to 1.25 times its size, and one that loses focus
 * scales back to 1. unbind cancels the image request and removes all three listeners, so a
 * recycled view keeps nothing from its previous channel.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.View
import android.widget.ImageView

import co.cytero.extenstions.animateScale
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData.Channel
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R

import com.bumptech.glide.Glide

internal class ChannelFullscreenViewHolder(
        view: View,
        private val onClick: (Channel) -> Unit,
        private val onLongClick: (Channel) -> Boolean
) : BaseViewHolder<Channel>(view) {

    private val logoView: ImageView = view.findViewById(R.id.logo)

    override fun bind(item: Channel) = with(item) {
        Glide.with(logoView)
                .load(logo)
                .into(logoView)
        // A click on a view that is already marked as selected is ignored, so the callback fires
        // only for a channel that is not currently selected.
        itemView.setOnClickListener { view -> if (!view.isSelected) onClick(this) }
        itemView.setOnLongClickListener { onLongClick(this) }
        itemView.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The same factor is used on all three axes, so the tile grows evenly without
                // being stretched.
                view.animateScale(targetX = ANIM_SCALE_UP, targetY = ANIM_SCALE_UP, targetZ = ANIM_SCALE_UP)
            } else {
                view.animateScale(targetX = ANIM_SCALE_DOWN, targetY = ANIM_SCALE_DOWN, targetZ = ANIM_SCALE_DOWN)
            }
        }
    }

    override fun unbind() {
        super.unbind()
        // Clearing the Glide target cancels any load still in progress, so a late result cannot
        // appear in a view that has been rebound to another channel.
        Glide.with(logoView).clear(logoView)
        itemView.setOnClickListener(null)
        itemView.onFocusChangeListener = null
        itemView.setOnLongClickListener(null)
    }

    companion object {
        private const val ANIM_SCALE_UP = 1.25f
        private const val ANIM_SCALE_DOWN = 1f
    }

}
