package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

/**
 * A series as the series endpoint returns it. SeriesVideoItemDeserializer reads the same object
 * a second time as its movieData (posters, seasons, cast...).
 */
class SeriesVideoItem : VideoItem() {

    /** Ids (_id) of the channels the series belongs to. */
    @SerializedName("channelIds")
    var channelItemIds: List<String>? = null
}
