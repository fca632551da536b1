/*
 * RecyclerView adapter for the EPG list, which mixes header rows and channel rows chosen by each
 * item's type. Assigning items redraws the whole list. Changing selectedPosition rebinds only the
 * old and new rows so the selected state can move. Clicks, focus changes and long clicks from the
 * channel rows are sent out through three PublishSubjects that callers subscribe to.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData.Channel
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData.Header
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R

import io.reactivex.subjects.PublishSubject

import kotlin.properties.Delegates

class ChannelsEpgAdapter(
        private val intervalSize: Int
) : RecyclerView.Adapter<BaseViewHolder<in EpgViewData>>() {

    /**
     * Every assignment redraws the whole list, even when the new list is equal to the old one.
     */
    var items: List<EpgViewData> by Delegates.observable(emptyList()) { _, _, _ ->
        notifyDataSetChanged()
    }
    var selectedPosition: Int by Delegates.observable(0) { _, oldValue, newValue ->
        notifyItemChanged(oldValue)
        // Both rows are rebound so the old row drops its selected state and the new row gains it.
        // If the old and new values are the same, that one row is rebound.
        notifyItemChanged(newValue)
    }

    val onItemClicked = PublishSubject.create<Channel>()!!
    val onItemFocused = PublishSubject.create<Channel>()!!
    val onLongClicked = PublishSubject.create<Channel>()!!

    /**
     * Each holder is typed to a subtype of EpgViewData, so the cast is unchecked. It holds because
     * getItemViewType pairs each view type with the matching item class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EpgViewData> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER -> {
                HeaderViewHolder(inflater.inflate(R.layout.tv_epg_header, parent, false))
            }
            else -> {
                ChannelViewHolder(
                        inflater.inflate(R.layout.tv_epg_channel, parent, false),
                        intervalSize,
                        onItemClicked::onNext,
                        onItemFocused::onNext,
                        { channel ->
                            onLongClicked.onNext(channel)
                            // Returning true marks the long press as handled, so Android does not
                            // also treat it as a normal click.
                            true
                        }
                )
            }
        } as BaseViewHolder<EpgViewData>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<in EpgViewData>, position: Int) {
        // Only channel rows carry the selected state. Header rows keep whatever state their view
        // already has.
        if (items[position] is Channel) {
            holder.itemView.isSelected = selectedPosition == position
        }
        holder.bind(items[position])
    }

    override fun onViewRecycled(holder: BaseViewHolder<in EpgViewData>) {
        // The holder is unbound before the framework recycles it, which releases its image request
        // and listeners.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // The `when` has no else branch, which compiles only if Header and Channel are the only
        // kinds of EpgViewData.
        return when (items[position]) {
            is Header -> HEADER
            is Channel -> CHANNEL
        }
    }

    override fun getItemCount(): Int = items.size

    private companion object {
        private const val HEADER = 0
        private const val CHANNEL = 1
    }

}
