/*
 * Delegate that accepts only PosterViewData items and shows them with the item_movie_poster
 * layout. Each view holder it creates reports a click as a movie selection for this adapter's
 * channel and drops the position. With a null listener, clicks do nothing.
 */
package tv.powr.discover.ui.channel.poster

import android.view.View
import androidx.annotation.LayoutRes
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import tv.powr.viewdata.VideoViewData

class PosterAdapter(private val channel: Channel,
                    private val callbacks: ChannelSelectedListener?
) : DelegateAdapter.BaseListItemDelegateAdapter<VideoViewData.PosterViewData, VideoViewData, PosterViewHolder>() {

    override fun isMatchingType(item: Any) = item is VideoViewData.PosterViewData

    @LayoutRes
    override fun getLayoutRes(): Int = R.layout.item_movie_poster

    override fun createViewHolder(view: View) =
        PosterViewHolder(view) { videoItem: VideoItem, _: Int ->
            callbacks?.onMovieSelected(channel, videoItem)
        }
}
