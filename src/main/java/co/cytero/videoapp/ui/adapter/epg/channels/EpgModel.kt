package co.cytero.videoapp.ui.adapter.epg.channels

import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.core.data.epg.entities.Category
import co.cytero.videoapp.ui.fragment.epg.AdConfig
import co.cytero.videoapp.ui.fragment.epg.CategoryLiveChannel

/**
 * One EPG as the guide shows it: its categories and channels, display flags and banner ad.
 */
class EpgModel(
    val categories: List<LiveChannelCategory>?,
    val hideChannelNumbers: Boolean,
    val channels: List<LiveChannel>,
    val showAllChannels: Boolean,
    val adConfig: AdConfig?
) {
    /**
     * The guide's rows: each category (a LiveChannelCategory) followed by its channels (a
     * CategoryLiveChannel each), a channel being in every category its siteOptions name by _id.
     * Categories without channels are left out. With showAllChannels an all-channels category
     * (_id Category.ALL) with every channel comes first.
     */
    val items: List<Any> by lazy {
        val rows = mutableListOf<Any>()
        if (showAllChannels && channels.isNotEmpty()) {
            rows.add(LiveChannelCategory().apply { _id = Category.ALL })
            channels.mapTo(rows) { CategoryLiveChannel(Category.ALL, it) }
        }
        categories.orEmpty().forEach { category ->
            val id = category._id ?: return@forEach
            val inCategory = channels.filter { it.siteOptions?.categories?.contains(id) == true }
            if (inCategory.isNotEmpty()) {
                rows.add(category)
                inCategory.mapTo(rows) { CategoryLiveChannel(id, it) }
            }
        }
        rows
    }
}
