/*
 * Gson model of a directory. The id, template and site default to empty strings and the lists
 * default to empty. The two show flags stay null when the JSON omits them.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

class Directory {

    @SerializedName("id")
    var id = ""

    @SerializedName("template")
    var template = ""

    @SerializedName("site")
    var site = ""

    @SerializedName("channels")
    var channels: List<Channel> = emptyList()

    @SerializedName("oldChannelIds")
    var oldChannelIds: List<String> = emptyList()

    @SerializedName("showFeaturedInfo")
    var showFeaturedInfo: Boolean? = null

    @SerializedName("showVideoInfo")
    var showVideoInfo: Boolean? = null

}
