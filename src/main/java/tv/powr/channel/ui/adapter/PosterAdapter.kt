/*
 * Delegate that inflates the channel details poster layout for PosterViewData items and passes
 * poster clicks to the channel callback.
 */
package tv.powr.channel.ui.adapter

import android.view.View
import androidx.annotation.LayoutRes
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelsVideoItemCallback
import tv.powr.discover.ui.channel.poster.PosterViewHolder
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.PosterViewData

internal class PosterAdapter(private val callbacks: ChannelsVideoItemCallback) :
    DelegateAdapter.BaseListItemDelegateAdapter<PosterViewData, VideoViewData, PosterViewHolder>() {

    @LayoutRes
    override fun getLayoutRes() = R.layout.item_channel_details_poster

    /**
     * The holder supplies the clicked poster and its position, and both go unchanged to
     * onChannelVideoSelected.
     */
    override fun createViewHolder(view: View) = PosterViewHolder(view) { posterItem, position ->
        callbacks.onChannelVideoSelected(position, posterItem)
    }

    /**
     * Accepts an item only if it is a PosterViewData.
     */
    override fun isMatchingType(item: Any) = item is PosterViewData
}
