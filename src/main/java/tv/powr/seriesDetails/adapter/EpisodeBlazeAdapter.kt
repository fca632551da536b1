/*
 * Claims episodes whose extraInfo is non-null and inflates the extra-info layout for them. It
 * builds EpisodeBlazeViewHolder instances that share the click callbacks and a video-info flag
 * read once at construction.
 */
package tv.powr.seriesDetails.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import co.cytero.videoapp.util.AppSettings
import tv.powr.seriesDetails.EpisodeViewData

class EpisodeBlazeAdapter(
    private val onClick: (EpisodeViewData) -> Unit,
    private val onContextMenuClicked: (EpisodeViewData) -> Unit
) : DelegateAdapter.BaseListItemDelegateAdapter<EpisodeViewData, EpisodeViewData, EpisodeBlazeViewHolder>() {

    /**
     * Read once per adapter instance, so a later settings change does not reach holders created by
     * this adapter. Each holder receives it as showMoreActions.
     */
    private val showVideoInfo = AppSettings.isVideoInfoEnabled()
    private val layoutRes = R.layout.item_movie_extra_blaze

    override fun isMatchingType(item: Any): Boolean {
        // Non-null extraInfo, even an empty string, lands here. Keep this check the exact
        // complement of the Cytero adapter's null check.
        return item is EpisodeViewData && item.extraInfo != null
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return EpisodeBlazeViewHolder(view, onClick, onContextMenuClicked, showVideoInfo)
    }

}
