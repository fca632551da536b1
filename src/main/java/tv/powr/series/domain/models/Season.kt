package tv.powr.series.domain.models

import com.google.gson.annotations.SerializedName

/**
 * One season of a series as the seasons endpoint lists it; its episodes are fetched by number.
 */
data class Season(
    @SerializedName("number")
    val number: Int,
    @SerializedName("title")
    val title: String?
)
