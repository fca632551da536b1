/*
 * A named, ordered set of playlist items that fits the VideoGroup and ImaVideoGroup contracts,
 * reporting title as name, no channel title or code, and any thumbnail URL as a fixed Thumbnail.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Playlist(
    @SerializedName("name")
    val title: String,
    @SerializedName("thumbnail")
    private val mThumbnail: String?,
    @SerializedName("items")
    val playlistItems: Array<PlaylistItem>,
    @SerializedName("uid")
    val uid: String? = null
) : VideoGroup(), Serializable, ImaVideoGroup {
    override val channelsTitle: String?
        get() = null

    override val channelsCode: String?
        get() = null

    val thumbnail: Thumbnail?
        get() = if (mThumbnail != null) Thumbnail.Fixed(mThumbnail) else null

    override val name: String
        get() = title

    /**
     * Forces the inherited id to be non-null, so reading baseId before id is set throws.
     */
    override val baseId: String
        get() = id!!
}
