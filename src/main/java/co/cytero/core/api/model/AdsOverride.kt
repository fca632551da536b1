package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A video's own ad breaks, replacing the channel's or site's ones.
 */
class AdsOverride : Serializable {
    /** Ad break positions in seconds from the start (0 = preroll). */
    @SerializedName("offsets")
    var offsets: List<Float>? = null
}
