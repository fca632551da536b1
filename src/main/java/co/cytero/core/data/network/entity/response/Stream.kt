/*
 * The URL a live guide channel of type stream plays from.
 */
package co.cytero.core.data.network.entity.response

import com.google.gson.annotations.SerializedName

data class Stream(
    @SerializedName("url")
    val url: String
)
