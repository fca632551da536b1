/*
 * Keeps the discover screen's state: the category list with the selected index, loaded category
 * content keyed by category id, and a lookup of channels keyed by channel id. saveCategoryContent
 * stores content and registers its non-dynamic channels, which is what lets getChannel match a
 * featured video to a channel. getChannelWithVideoIndex builds on getChannel and finds the video's
 * position among that channel's cached items. Callers should check hasCategoryContent or
 * hasCategories before calling the getters that force non-null results.
 */
package co.cytero.videoapp.ui.fragment.discover

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Category
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.FeaturedChannel
import co.cytero.videoapp.CyteroApplication
import javax.inject.Inject

class DiscoverModel {

    /**
     * Filled by the application component inside init, so it is set before any method of a
     * constructed instance runs.
     */
    @Inject
    lateinit var mCacheRepository: ICacheRepository

    var categories: ArrayList<Category>? = null

    private val channels = HashMap<String, Channel>()

    private val categoriesContent = HashMap<String, CategoryContent>()

    /**
     * The value -1 means nothing is selected, and selectedCategory then returns null.
     */
    var selectedCategoryIndex = -1

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    val selectedCategory: Category?
        get() = if (selectedCategoryIndex == -1) {
            null
        } else categories?.get(selectedCategoryIndex)

    fun getChannelWithVideoIndex(video: FeaturedVideoItem): Pair<Channel, Int> {
        val channel = getChannel(video)
        val channelId = channel.channelId

        var videoIndex: Int? = null

        channelId?.let {
            val chanelVideos = mCacheRepository.getChannelsItems(it)

            // indexOfFirst gives -1 when the video is absent; videoIndex stays null when the
            // channel has no id or the cache returns null.
            videoIndex = chanelVideos?.indexOfFirst { it.uid == video.uid }
        }

        // Only indices within the first 20 videos are reported
        return when (videoIndex) {
            // null becomes -1 through the elvis operator, and -1 falls to else. For example, index
            // 7 is returned as 7, while 25 becomes -1.
            null, in 0 until 20 -> Pair(channel, videoIndex ?: -1)
            else -> Pair(channel, -1)
        }
    }

    fun put(channel: Channel) {
        // Throws if the channel has no id.
        channels[channel.channelId!!] = channel
    }

    fun getChannel(vi: FeaturedVideoItem): Channel {
        val channelIdList = ArrayList<String>()
        vi.primaryChannel?.let { channelIdList.add(it) }
        vi.channels?.let { channelIdList.addAll(it) }

        var featuredChannel: Channel? = null
        // The primary channel is tried first, then the others in order, skipping ids not
        // registered through put. The first channel whose content type fits the video type wins.
        for (channelName in channelIdList) {
            val channel = channels[channelName] ?: continue

            val isLive = channel.contentType
            // A video with no type is treated as "video". It then matches any channel whose
            // content type is not liveEvents, series or movies.
            val videoType = vi.videoType ?: "video"

            when (isLive) {
                "liveEvents" -> if (videoType == "liveEvent") featuredChannel = channel
                "series" -> if (videoType == "episode") featuredChannel = channel
                "movies" -> if (videoType == "movie") featuredChannel = channel
                else -> if (videoType == "video" || videoType == "extra") featuredChannel = channel
            }
            if (featuredChannel != null) break
        }

        // The result is never null. When no registered channel fits, a FeaturedChannel built from
        // the video type is returned.
        return featuredChannel ?: FeaturedChannel(vi.videoType)
    }

    fun getVideos(channel: Channel?): ArrayList<VideoItem>? {
        var videos: ArrayList<VideoItem>? = null
        // Returns null for a null channel, a missing id or a cache miss.
        channel?.channelId?.let { videos = mCacheRepository.getChannelsItems(it) }
        return videos
    }

    fun getCategoryId(index: Int): String {
        // Throws if categories is null, the index is out of range, or the category has no id.
        return categories!![index].id!!
    }

    fun hasCategoryContent(categoryId: String): Boolean {
        return categoriesContent.containsKey(categoryId)
    }

    fun getCategoryContent(categoryId: String): CategoryContent {
        // Throws if nothing was saved for this id.
        return categoriesContent[categoryId]!!
    }

    fun saveCategoryContent(categoryId: String, content: CategoryContent) {
        categoriesContent[categoryId] = content
        // Dynamic channels never enter the lookup. A channel id seen again replaces the earlier
        // entry.
        content.channels.filter { !it.isDynamic }.forEach { put(it) }
    }

    fun getCategoriesCount(): Int {
        return categories?.size ?: 0
    }

    fun getCategory(index: Int): Category {
        return categories!![index]
    }

    fun hasCategories(): Boolean {
        return (categories?.size ?: 0) > 0
    }
}
