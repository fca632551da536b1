/*
 * Shows ThumbnailViewData items as cards inflated from the featured card layout, each held by a
 * ThumbnailViewHolder that carries the long-click callback. The base presenter unwraps leanback's
 * holder and casts the item before calling these overrides, which forward straight to the holder's
 * bind and unbind.
 */
package co.cytero.tvapp.presenters.thumbnail

import android.view.View
import android.view.ViewGroup
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.presenters.WrappablePresenter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.tvapp.ui.widgets.viewholders.ThumbnailViewHolder
import co.cytero.videoapp.R
import tv.powr.core.ui.adapters.ThumbnailViewData

class ThumbnailPresenter(
    private val onLongClick: (item: ThumbnailViewData) -> Unit
) : WrappablePresenter<BaseViewHolder<in ThumbnailViewData>, ThumbnailViewData>() {

    override fun onCreateRealViewHolder(parent: ViewGroup): BaseViewHolder<ThumbnailViewData> {
        val view: View = ViewUtils.inflate(parent, R.layout.tv_card_featured, false)
        return ThumbnailViewHolder(view, onLongClick)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder<in ThumbnailViewData>, item: ThumbnailViewData) {
        viewHolder.bind(item)
    }

    override fun onBindViewHolder(
        viewHolder: BaseViewHolder<in ThumbnailViewData>,
        item: ThumbnailViewData,
        payloads: List<Any?>
    ) {
        // Reached only for a non-empty payload list; null entries are dropped here, so a list
        // holding only nulls reaches bind as an empty list.
        viewHolder.bind(item, payloads.filterNotNull())
    }

    override fun onUnbindViewHolder(vh: BaseViewHolder<in ThumbnailViewData>) {
        vh.unbind()
    }
}
