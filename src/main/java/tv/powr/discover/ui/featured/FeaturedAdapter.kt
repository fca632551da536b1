/*
 * Delegate adapter for the featured carousel: it handles only FeaturedViewData items, inflates the
 * featured video layout and builds view holders whose lambdas hand the page's video item to the
 * discovery callbacks.
 */
package tv.powr.discover.ui.featured

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks

/**
 * Pages of the featured carousel: a click opens the video, the context menu button shows its
 * actions.
 */
class FeaturedAdapter(
    private val discoveryCallbacks: InnerDiscoveryCallbacks
) : DelegateAdapter.BaseListItemDelegateAdapter<FeaturedViewData, FeaturedViewData, FeaturedPageViewHolder>() {

    override fun isMatchingType(item: Any) = item is FeaturedViewData

    override fun getLayoutRes(): Int = R.layout.item_featured_video

    /**
     * Both lambdas unwrap videoItem, so the callbacks receive the API model rather than the view
     * data.
     */
    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        FeaturedPageViewHolder(
            view,
            { discoveryCallbacks.onFeaturedVideoClick(it.videoItem) },
            { discoveryCallbacks.onContextMenuClicked(it.videoItem) }
        )
}
