/*
 * Feeds the phone guide's vertical list from an EpgModel. Category rows show a name; channel rows
 * show a number, a name and a horizontal ProgramsAdapter list of that channel's programmes. Each
 * attached channel row's list is registered with one HorizontalScrollSync, so scrolling one row
 * moves the others with it. A row is scrolled to the shared offset whenever it is bound or
 * attached. Setting selectedChannelId sends a SELECTION_UPDATED payload down to each row and then
 * to its programme cells, which recolour without a full rebind.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.epg.programs.ProgramsAdapter
import co.cytero.videoapp.ui.fragment.epg.CategoryLiveChannel

/**
 * The rows of the phone guide (EpgModel.items): a header per category and a row per channel in
 * it, with the channel's programmes on the time line. Rows of the playing channel are marked.
 */
class EpgChannelsAdapter(
    private val scrollSync: HorizontalScrollSync,
    private val onChannelClicked: (CategoryLiveChannel, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The rows are mixed: a CategoryLiveChannel is a channel row, and anything else is bound as a
     * LiveChannelCategory.
     */
    private var items: List<Any> = emptyList()
    private var hideChannelNumbers = false

    var selectedChannelId: String? = null
        set(value) {
            field = value
            // Every row gets the payload. Channel rows only refresh their selection, while
            // category rows, which don't handle it, are fully rebound.
            notifyItemRangeChanged(0, itemCount, ProgramsAdapter.SELECTION_UPDATED)
        }

    fun setModel(model: EpgModel) {
        items = model.items
        hideChannelNumbers = model.hideChannelNumbers
        // The whole list is rebuilt, and ChannelVH reads the new hideChannelNumbers on each bind.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is CategoryLiveChannel) CHANNEL else CATEGORY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == CHANNEL) {
            ChannelVH(inflater.inflate(R.layout.item_epg_channel, parent, false))
        } else {
            CategoryVH(inflater.inflate(R.layout.item_epg_category, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChannelVH -> holder.bind(items[position] as CategoryLiveChannel)
            is CategoryVH -> holder.bind(items[position] as LiveChannelCategory)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload path keeps a channel row's programmes and scroll position. Any other
        // payload, or none, falls back to a full bind.
        if (holder is ChannelVH && payloads.contains(ProgramsAdapter.SELECTION_UPDATED)) {
            holder.refreshSelection()
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ChannelVH) {
            // A detached row is not in the sync, so the other lists may have scrolled without it;
            // it is realigned before it rejoins. NO_POSITION means there is no bound item to
            // measure.
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) holder.alignPrograms()
            scrollSync.add(holder.programs)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Once out of the sync, scrolling no longer moves the row, and it is realigned on its next
        // attach.
        if (holder is ChannelVH) scrollSync.remove(holder.programs)
    }

    private class CategoryVH(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.find<TextView>(R.id.epg_category_name)

        fun bind(category: LiveChannelCategory) {
            // The all-channels category that EpgModel adds has no name of its own.
            name.text = category.name ?: name.context.getString(R.string.epg_category_all_channels)
        }
    }

    private inner class ChannelVH(view: View) : RecyclerView.ViewHolder(view) {
        private val number = view.find<TextView>(R.id.epg_channel_number)
        private val name = view.find<TextView>(R.id.epg_channel_name)
        val programs = view.find<RecyclerView>(R.id.epg_programs)
        private var item: CategoryLiveChannel? = null
        private val programsAdapter = ProgramsAdapter(
            isSelectedChannel = { isSelected() },
            onClicked = { click() }
        )

        init {
            programs.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            programs.adapter = programsAdapter
            view.setOnClickListener { click() }
        }

        /**
         * The item check matters: with no item and no selected id, both sides are null and would
         * compare equal.
         */
        private fun isSelected() = item != null && item?.channel?.channelId == selectedChannelId

        private fun click() {
            // The position is NO_POSITION while the row is being removed or rebound. Such taps,
            // and taps before the first bind, are dropped.
            val position = bindingAdapterPosition
            val current = item
            if (position != RecyclerView.NO_POSITION && current != null) onChannelClicked(current, position)
        }

        fun bind(channel: CategoryLiveChannel) {
            item = channel
            val number = channel.channel.siteOptions?.channelNumber
            this.number.visibility = if (hideChannelNumbers || number == null) View.GONE else View.VISIBLE
            this.number.text = number?.toString()
            name.text = channel.channel.name
            val entries: List<LiveChannel.IntervalEntry> = channel.channel.epg?.modifiedEntries ?: emptyList()
            programsAdapter.entries = entries
            alignPrograms()
            refreshSelection()
        }

        /** Brings this row to the guide's offset, measured over the programmes it shows. */
        fun alignPrograms() {
            scrollSync.align(programs, programsAdapter.entries.map { it.stopTime - it.startTime })
        }

        fun refreshSelection() {
            itemView.isSelected = isSelected()
            // Sends the payload to every programme cell so each one redraws with the new
            // selection.
            programsAdapter.notifyItemRangeChanged(0, programsAdapter.itemCount, ProgramsAdapter.SELECTION_UPDATED)
        }
    }

    /**
     * Keeps the guide's horizontal lists (the time line and every channel row) at one offset:
     * scrolling one scrolls the others by as much. A list bound anew is brought to the offset.
     */
    class HorizontalScrollSync(
        private val halfHourWidthPx: Int,
        private val onScrolled: (offsetPx: Int) -> Unit
    ) {
        var offset = 0
            private set
        private val lists = mutableSetOf<RecyclerView>()
        private var syncing = false

        private val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // syncing is set while this code scrolls the other lists, so their own callbacks
                // return here instead of adding dx again and echoing back. A dx of 0 moves nothing
                // horizontally.
                if (syncing || dx == 0) return
                syncing = true
                offset += dx
                lists.forEach { if (it !== recyclerView) it.scrollBy(dx, 0) }
                syncing = false
                onScrolled(offset)
            }
        }

        fun add(list: RecyclerView) {
            // lists is a Set, so adding a list twice does not attach the listener twice.
            if (lists.add(list)) list.addOnScrollListener(listener)
        }

        fun remove(list: RecyclerView) {
            if (lists.remove(list)) list.removeOnScrollListener(listener)
        }

        /**
         * Scrolls a list whose cells last the given times (ms, from the window's start) to the
         * shared offset.
         */
        fun align(list: RecyclerView, durations: List<Long>) {
            var start = 0
            var position = 0
            for (duration in durations) {
                // Example: with halfHourWidthPx 200, durations of 30, 60 and 30 minutes give
                // widths 200, 400 and 200. With offset 500 the loop stops at the second cell (200
                // + 400 > 500) with start 200 and position 1. That cell is then placed 300 px left
                // of the edge, so pixel 500 of the time line sits at the list's start. Widths are
                // truncated to whole pixels.
                val width = (duration * halfHourWidthPx / HALF_HOUR_MS).toInt()
                if (start + width > offset) break
                start += width
                position++
            }
            // The jump is made by code, so the listener must not count it as a user scroll.
            syncing = true
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, start - offset)
            syncing = false
        }

        private companion object {
            const val HALF_HOUR_MS = 30 * 60 * 1000L
        }
    }

    private companion object {
        const val CATEGORY = 0
        const val CHANNEL = 1
    }
}
