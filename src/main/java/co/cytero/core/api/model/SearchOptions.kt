package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Which kinds of content the site's search offers as filters. A kind the back end leaves out
 * stays on.
 */
data class SearchOptions(
    @SerializedName("movies")
    val showMovies: Boolean = true,
    @SerializedName("series")
    val showSeries: Boolean = true,
    @SerializedName("videos")
    val showVideos: Boolean = true,
    @SerializedName("liveEvents")
    val showLive: Boolean = true,
    @SerializedName("episodes")
    val showEpisodes: Boolean = true
) : Serializable
