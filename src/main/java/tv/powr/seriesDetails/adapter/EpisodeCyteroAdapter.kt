/*
 * Claims episodes whose extraInfo is null and builds EpisodeCyteroViewHolder instances with the
 * shared click callbacks and the plain episode layout.
 */
package tv.powr.seriesDetails.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import co.cytero.videoapp.util.AppSettings
import tv.powr.seriesDetails.EpisodeViewData

class EpisodeCyteroAdapter(
    private val onClick: (EpisodeViewData) -> Unit,
    private val onContextMenuClicked: (EpisodeViewData) -> Unit
) : DelegateAdapter.BaseListItemDelegateAdapter<EpisodeViewData, EpisodeViewData, EpisodeCyteroViewHolder>() {

    /**
     * Read once per adapter instance, and holders show the context menu only when it is true.
     */
    private val showVideoInfo = AppSettings.isVideoInfoEnabled()
    private val layoutRes = R.layout.item_movie_extra

    override fun isMatchingType(item: Any): Boolean {
        // Exact complement of the Blaze adapter's check, so each EpisodeViewData matches exactly
        // one of the two delegates.
        return item is EpisodeViewData && item.extraInfo == null
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return EpisodeCyteroViewHolder(view, onClick, onContextMenuClicked, showVideoInfo)
    }

}
