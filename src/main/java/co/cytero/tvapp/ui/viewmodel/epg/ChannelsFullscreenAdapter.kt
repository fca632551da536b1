/*
 * Shows a fullscreen list that mixes category headers and channel cards, picks the view holder by
 * item type and highlights one selected row. Assigning items redraws the whole list, while
 * changing selectedPosition redraws only the old and new rows. Clicks and long clicks on channel
 * cards are pushed into two PublishSubjects that callers subscribe to.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.inflate
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import io.reactivex.subjects.PublishSubject
import kotlin.properties.Delegates

internal class ChannelsFullscreenAdapter : RecyclerView.Adapter<BaseViewHolder<EpgViewData>>() {

    /**
     * Any assignment triggers a full rebind, even if the new list equals the old one.
     */
    var items: List<EpgViewData> by Delegates.observable(emptyList()) { _, _, _ -> notifyDataSetChanged() }
    /**
     * Rebinding both rows clears the old highlight and draws the new one; e.g. moving from 3 to 5
     * refreshes rows 3 and 5.
     */
    var selectedPosition: Int by Delegates.observable(0) { _, old, new ->
        notifyItemChanged(old)
        notifyItemChanged(new)
    }

    val onItemClicked: PublishSubject<EpgViewData.Channel> = PublishSubject.create<EpgViewData.Channel>()
    val onLongClicked: PublishSubject<EpgViewData.Channel> = PublishSubject.create<EpgViewData.Channel>()
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EpgViewData> {
        return if (viewType == HEADER) {
            HeaderFullscreenViewHolder(
                    parent.inflate(R.layout.tv_epg_fullscreen_header)
            )
        } else {
            ChannelFullscreenViewHolder(
                    parent.inflate(R.layout.tv_epg_card_fullscreen),
                    onItemClicked::onNext,
                    { channel ->
                        onLongClicked.onNext(channel)
                        true
                    }
            )
        } as BaseViewHolder<EpgViewData>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<EpgViewData>, position: Int) {
        val item = items[position]
        if (item is EpgViewData.Channel) {
            // Selection is compared by adapter position, so selectedPosition counts header rows as
            // well as channels.
            holder.itemView.isSelected = selectedPosition == position
        }
        holder.bind(item)
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is EpgViewData.Header -> HEADER
            is EpgViewData.Channel -> CHANNEL
        }
    }

    override fun getItemCount() = items.size

    private companion object {
        private const val HEADER = 0
        private const val CHANNEL = 1
    }
}
