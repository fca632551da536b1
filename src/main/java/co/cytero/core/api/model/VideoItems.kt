/*
 * One page of video items with its paging counters, read by Gson and exposed through
 * IVideosResponse.
 */
package co.cytero.core.api.model

import co.cytero.core.api.model.response.IVideosResponse

import com.google.gson.annotations.SerializedName

class VideoItems : IVideosResponse<VideoItem> {
    @SerializedName("itemsPerPage")
    var itemsPerPage: Int? = null

    @SerializedName("page")
    var page: Int? = null

    @SerializedName("totalPages")
    var totalPages: Int? = null

    @SerializedName("items")
    var items: ArrayList<VideoItem?>? = null

    /**
     * Pages count from zero: with totalPages 3, page 1 gives true and page 2 gives false; null
     * counters count as 0.
     */
    override fun hasMore() = (totalPages ?: 0) > (page ?: 0) + 1

    override fun receivedItems(): ArrayList<VideoItem?>? {
        return items
    }
}
