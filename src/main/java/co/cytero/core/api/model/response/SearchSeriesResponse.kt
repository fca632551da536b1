/*
 * Carries a total count with the returned VideoItem list for series searches.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem

class SearchSeriesResponse(
    val total: Int,
    val videos: List<VideoItem>
)
