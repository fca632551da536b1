/*
 * Gson-mapped episode reference; JSON "uid" fills seriesUid, and season stays 1 when the key is
 * absent.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EpisodeData : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("uid")
    var seriesUid: String? = null

    @SerializedName("season")
    var season = 1
}
