/*
 * Wraps the list of custom links read from the customLinks JSON key.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

data class RemoteCustomLinks(
        @SerializedName("customLinks")
        val customLinks: List<CustomLink>
)
