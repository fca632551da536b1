/*
 * Renders a `Card` as a featured thumbnail tile. It inflates the featured layout into a
 * `ThumbnailCardViewHolder`, binds the card's video uid, title and thumbnail, and routes long
 * presses to `onLongClick`. Unbinding releases the holder and drops the listener, so a recycled
 * view never reports a stale card.
 */
package co.cytero.tvapp.presenters

import android.view.ViewGroup
import co.cytero.extenstions.inflate
import co.cytero.tvapp.models.Card
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.tvapp.ui.widgets.viewholders.ThumbnailCardViewHolder
import co.cytero.tvapp.ui.widgets.viewholders.viewdata.VideoViewData
import co.cytero.videoapp.R

class FeaturedCardPresenter(private val onLongClick: (Card) -> Unit) : WrappablePresenter<BaseViewHolder<in VideoViewData>, Card>() {

    override fun onCreateRealViewHolder(parent: ViewGroup): BaseViewHolder<VideoViewData> {
        val cardView = parent.inflate(R.layout.tv_card_featured, false)
        return ThumbnailCardViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder<in VideoViewData>, item: Card) {
        // A null video uid or title becomes an empty string. The last argument is always passed as
        // an empty string here.
        viewHolder.bind(VideoViewData.ThumbnailViewData(item.video?.uid ?: "", item.title ?: "", item.thumbnail, ""))
        // Returning true consumes the long press, and the lambda captures this `item` until unbind
        // clears it.
        viewHolder.itemView.setOnLongClickListener {
            onLongClick(item)
            true
        }
    }

    override fun onUnbindViewHolder(vh: BaseViewHolder<in VideoViewData>) {
        vh.unbind()
        // Without this, a recycled view would still fire `onLongClick` with the card it showed
        // before.
        vh.itemView.setOnLongClickListener(null)
    }
}
