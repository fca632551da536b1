/*
 * Serializable Gson model pairing a country with an optional list of states; both stay null when
 * absent.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Geofencing : Serializable {
    @SerializedName("country")
    var country: String? = null

    @SerializedName("states")
    var states: ArrayList<String>? = null
}
