/*
 * Gson request body naming the content item to add to watch later.
 */
package co.cytero.core.data.watchlater

import com.google.gson.annotations.SerializedName

data class AddWatchLaterRequest(
    @SerializedName("contentId") val contentId: String
)
