/*
 * Lays out one channel's intervals as cells: a LiveChannel.Entry becomes a programme cell and any
 * other interval a gap cell, both bound through IBinder. Programme cells ask the owning row
 * whether its channel is selected and colour their text by it. The row pushes SELECTION_UPDATED
 * payloads here to trigger that recolouring without a full rebind.
 */
package co.cytero.videoapp.ui.adapter.epg.programs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.R

/**
 * One channel's row of the phone guide: its programmes (ProgramVH) and the gaps between them
 * (SpaceVH), each as wide as its time. A tap on any cell selects the row's channel.
 */
class ProgramsAdapter(
    private val isSelectedChannel: () -> Boolean,
    private val onClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var entries: List<LiveChannel.IntervalEntry> = emptyList()
        set(value) {
            field = value
            // A new list replaces every cell, so the row's scroll position has to be realigned
            // afterwards, as EpgChannelsAdapter's bind does.
            notifyDataSetChanged()
        }

    override fun getItemCount() = entries.size

    override fun getItemViewType(position: Int) = if (entries[position] is LiveChannel.Entry) PROGRAM else SPACE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = if (viewType == PROGRAM) {
            object : ProgramVH(inflater.inflate(R.layout.item_epg_program, parent, false)) {
                override fun isSelectedChannel() = this@ProgramsAdapter.isSelectedChannel()

                override fun getTextColor(selected: Boolean) = ContextCompat.getColor(
                    itemView.context, if (selected) R.color.tv_epg_text else R.color.tv_epg_text_secondary
                )
            }
        } else {
            SpaceVH(inflater.inflate(R.layout.item_epg_space, parent, false))
        }
        // The listener is set once per holder, so a tap does not depend on which interval the cell
        // holds.
        holder.itemView.setOnClickListener { onClicked() }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as IBinder).bind(entries[position], position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads such as SELECTION_UPDATED go to bindPayloads; no payload means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            (holder as IBinder).bindPayloads(entries[position], position, payloads)
        }
    }

    companion object {
        private const val PROGRAM = 0
        private const val SPACE = 1
        const val SELECTION_UPDATED = "SELECTION_UPDATED"
    }
}
