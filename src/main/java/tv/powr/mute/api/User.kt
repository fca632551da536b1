package tv.powr.mute.api

import com.google.gson.annotations.SerializedName

/**
 * A muted user as the muted-users endpoint lists it.
 */
class User(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?
)
