package tv.powr.subscription.ui.adapter

import androidx.recyclerview.widget.DiffUtil

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.tvapp.ui.viewmodel.bundles.BundleItemViewData

/**
 * The list of bundles to buy; a click on a bundle goes to onItemClick.
 */
class BundleCompositeAdapter(
    onItemClick: (BundleItemViewData) -> Unit
) : AsyncCompositeDelegateAdapter<BundleItemViewData>(
    Diff,
    BundleAdapter(onItemClick)
) {

    /**
     * A bundle keeps its identity through its id; any other change rebinds it.
     */
    private object Diff : DiffUtil.ItemCallback<BundleItemViewData>() {
        override fun areItemsTheSame(oldItem: BundleItemViewData, newItem: BundleItemViewData) =
            oldItem.bundleId == newItem.bundleId

        override fun areContentsTheSame(oldItem: BundleItemViewData, newItem: BundleItemViewData) =
            oldItem == newItem
    }
}
