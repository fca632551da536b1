package tv.powr.series.api

import com.google.gson.annotations.SerializedName
import tv.powr.series.domain.models.Season

/**
 * The seasons of one series, as the seasons endpoint returns them.
 */
class SeasonsResponse(
    @SerializedName("seasons")
    val seasons: List<Season>
)
