/*
 * Models a category payload as a Content subtype, with channels, wrapped featured items and
 * playlists. Featured items arrive as wrappers that pair a channel string with a
 * FeaturedVideoItem. fillFeaturedVideos unwraps them into featuredVideos, which stays null until
 * it runs. filteredCopy combines the steps: it copies the object, drops unsupported channels and
 * fills featured videos on the copy.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

data class CategoryContent(
        override var categoryId: String? = null,
        override var title: String? = null,
        @SerializedName("contents")
        var channels: List<Channel> = mutableListOf(),
        @SerializedName("featured")
        val featuredItems: Array<CategoryContent.FeaturedVideoWrapper> = emptyArray(),
        @SerializedName("playlists")
        val playlists: Array<Playlist> = emptyArray()
) : Content() {
    var featuredVideos: Array<FeaturedVideoItem>? = null
        private set

    fun hasFeaturedVideos() = featuredVideos?.isNotEmpty() == true

    fun hasPlaylists() = playlists.isNotEmpty()

    fun fillFeaturedVideos() {
        if (featuredItems.isNotEmpty()) {
            for (item in featuredItems) {
                // Each item gets its wrapper's channel before unwrapping, and wrappers with null
                // data are skipped below.
                item.data?.setPrimaryChannel(item.channel)
            }
            featuredVideos = featuredItems.mapNotNull { it.data }.toTypedArray()
        }
    }

    fun removeUnsupportedChannels(vararg unsupportedTypes: String) {
        channels = channels.filter { it.isSupportedChannelType() && it.type !in unsupportedTypes }
    }

    /**
     * Checks featuredItems rather than featuredVideos, so wrappers whose data is null still count
     * as content.
     */
    fun isEmpty(): Boolean = channels.isEmpty() && featuredItems.isEmpty() && playlists.isEmpty()

    fun filteredCopy(vararg unsupportedChannelTypes: String): CategoryContent =
            copy().apply {
                removeUnsupportedChannels(*unsupportedChannelTypes)
                if (featuredVideos == null) fillFeaturedVideos()
            }


    inner class FeaturedVideoWrapper {
        @SerializedName("channel")
        var channel: String? = null
            private set

        @SerializedName("data")
        var data: FeaturedVideoItem? = null
            private set
    }
}
