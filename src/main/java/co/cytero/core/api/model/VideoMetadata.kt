/*
 * Video metadata read by Gson. Each read of thumbnail picks one source: the proxy URL as a
 * scalable template if there is one, or else the largest legacy thumbnail.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class VideoMetadata(
    @SerializedName("proxyThumbnail")
    private val innerThumbnail: String? = null,
    @SerializedName("publishedDate")
    val creationDate: Date? = null,
    @SerializedName("playlist")
    val playlist: String? = null,
    @SerializedName("thumbnails")
    private val oldThumbnails: HashMap<String, String>?
) : Serializable {

    val thumbnail: Thumbnail?
        get() {
            // The proxy thumbnail wins whenever it is present, even if legacy thumbnails exist
            // too.
            return if (innerThumbnail != null) {
                Thumbnail.Scalable(innerThumbnail)
            } else {
                oldThumb
            }
        }

    private val oldThumb: Thumbnail?
        get() {
            // Walks LEVELS in order and returns the first non-null URL as a fixed thumbnail. A
            // null map, or a map with none of the keys, gives null.
            oldThumbnails?.let { map ->
                LEVELS.forEach { res ->
                    map[res]?.let { url ->
                        return Thumbnail.Fixed(url)
                    }
                }
            }
            return null
        }

    private companion object {
        /**
         * Lookup order: the first key present wins, so larger sizes are listed before smaller
         * ones.
         */
        val LEVELS = listOf("maxres", "standard", "high", "medium", "default")
    }
}
