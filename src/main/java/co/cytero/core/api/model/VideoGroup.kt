package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A group that videos are played from: a channel or a playlist.
 */
abstract class VideoGroup : Serializable {

    /** The back end's own id of the group (not the channel code). */
    @SerializedName(value = "_id", alternate = ["id"])
    var id: String? = null

    /** The id that links, analytics and routing use for the group. */
    abstract val baseId: String

    /** The group's title as shown. */
    abstract val name: String
}
