/*
 * Builds the program guide's category list from the server's categories and live channels. Each
 * LiveChannel is converted once into a Channel with its sorted programs. convertToCategories then
 * places those channels into categories by reading fields of the original LiveChannel, and
 * addCategory drops any category left with no channels. Recently watched comes first, then all
 * channels, then the server categories in the order the server sent them.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.epg.entities.Channel
import co.cytero.core.data.epg.entities.Program
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R

/**
 * Turns the EPG reply (categories and live channels) into the guide's categories.
 */
interface EpgConverter {

    fun convertToCategories(
        categories: List<LiveChannelCategory>?,
        liveChannels: List<LiveChannel>?,
        showAllChannels: Boolean?
    ): List<Category>

    class Impl(
        private val stringResources: StringResources
    ) : EpgConverter {

        /**
         * Recently watched channels come first, then (with showAllChannels) every channel, then
         * each server category with the channels its siteOptions name by _id. Categories without
         * channels are left out, so no channels at all gives an empty list.
         */
        override fun convertToCategories(
            categories: List<LiveChannelCategory>?,
            liveChannels: List<LiveChannel>?,
            showAllChannels: Boolean?
        ): List<Category> {
            // Converting once and keeping each pair lets the filters below test LiveChannel
            // fields, while every category gets the same Channel object for a given channel, in
            // input order. A null channel list becomes empty, so every category is then skipped.
            val channels = liveChannels.orEmpty().map { it to it.toChannel() }
            val result = ArrayList<Category>()

            result.addCategory(
                stringResources.getString(R.string.epg_category_recently_watched),
                Category.RECENTLY_WATCHED,
                channels.filter { (live, _) -> live.lastViewed }
            )
            // A null flag counts as false. Example: three channels, one of them lastViewed, and
            // one server category naming two of them, give recently watched (1), all (3), then
            // that category (2).
            if (showAllChannels == true) {
                result.addCategory(stringResources.getString(R.string.epg_category_all_channels), Category.ALL, channels)
            }
            categories.orEmpty().forEach { category ->
                val id = category._id ?: return@forEach
                result.addCategory(
                    category.name.orEmpty(),
                    id,
                    channels.filter { (live, _) -> live.siteOptions?.categories?.contains(id) == true }
                )
            }
            return result
        }

        private fun MutableList<Category>.addCategory(title: String, uid: String, channels: List<Pair<LiveChannel, Channel>>) {
            if (channels.isNotEmpty()) add(Category(title, uid, channels.map { it.second }))
        }

        // A missing id, name or thumbnail becomes an empty string and a missing channel number
        // becomes 0. EPG entries lacking start or stop are dropped before mapping, and programs
        // are ordered by start time.
        private fun LiveChannel.toChannel() = Channel(
            id = EpgChannelId(channelId.orEmpty()),
            number = siteOptions?.channelNumber ?: 0,
            title = name.orEmpty(),
            thumbnail = thumbnails?.get().orEmpty(),
            accessType = AccessType.typeOf(accessType),
            programs = epg?.entries.orEmpty()
                .filter { it.start != null && it.stop != null }
                .map {
                    Program(
                        title = it.title.orEmpty(),
                        description = it.description.orEmpty(),
                        category = it.category.orEmpty(),
                        startTime = it.startTime,
                        endTime = it.stopTime
                    )
                }
                .sortedBy { it.startTime }
        )
    }
}
