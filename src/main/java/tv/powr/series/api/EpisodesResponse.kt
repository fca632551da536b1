package tv.powr.series.api

import co.cytero.core.api.model.VideoItem
import com.google.gson.annotations.SerializedName

/**
 * The episodes of one season, as the episodes endpoint returns them.
 */
class EpisodesResponse(
    @SerializedName("episodes")
    val episodes: List<VideoItem>
)
