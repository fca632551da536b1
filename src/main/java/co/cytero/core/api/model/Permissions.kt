/*
 * Feature switches read from the server: watchList and hideComments stay null when absent, sharing
 * and download default to false, and the hybrid flag defaults false yet stays nullable.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

data class Permissions (
    @SerializedName("watchList")
    val watchLaterEnabled: Boolean? = null,
    @SerializedName("hideComments")
    val hideComments: Boolean? = null,
    @SerializedName("disableContentSharing")
    val disableContentSharing: Boolean = false,
    @SerializedName("downloadOnApp")
    val downloadOnApp: Boolean = false,
    @SerializedName("hybridAvodSvod")
    val isHybridAvodSvodEnabled: Boolean? = false
)
