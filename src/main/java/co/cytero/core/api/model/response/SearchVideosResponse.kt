/*
 * Same shape as the series result: a total plus a VideoItem list.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem

class SearchVideosResponse(
    val total: Int,
    val videos: List<VideoItem>
)
